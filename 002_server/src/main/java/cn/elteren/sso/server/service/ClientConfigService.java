/*
 * Builds the in-memory client registry that the rest of the server reads through SsoConfiguration.
 * Clients from configuration and enabled rows of client_config are merged into one map keyed by
 * app id. The map is built once when the bean is initialised, and an empty result there stops
 * startup. The scheduler then rebuilds it every five minutes, each time replacing the whole map.
 */
package cn.elteren.sso.server.service;

import cn.elteren.sso.server.config.SsoConfiguration;
import cn.elteren.sso.server.model.AppClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
public class ClientConfigService {
    private static final Logger logger = LoggerFactory.getLogger(ClientConfigService.class);
    private static final long FIXED_DELAY_SECOND = 300L;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    public SsoConfiguration ssoConfiguration;

    /**
     * The aliases match columns to AppClient property names for BeanPropertyRowMapper, and only
     * rows with enabled = 1 are loaded.
     */
    private static final String SELECT_SQL = "SELECT a.app_id AS id, a.group, a.secret, a.logout_url AS logoutUrl FROM client_config a WHERE a.enabled = 1 ";

    // 300s 五分钟更新一次数据库里的sso client列表到配置信息中
    @Scheduled(initialDelay = FIXED_DELAY_SECOND, fixedDelay = FIXED_DELAY_SECOND, timeUnit = TimeUnit.SECONDS)
    public void updateClientsConfigSchedule() {
        logger.info("自动更新数据库里的sso client列表到配置信息中");
        updateClientsConfig();
    }

    /**
     * 初始化全部的client
     */
    @PostConstruct
    private void initAllClient() {
        updateClientsConfig();
        if (ssoConfiguration.getClientMap().isEmpty()) {
            throw new IllegalStateException("尚未配置可用的sso客户端， 请前往配置文件或数据库配置 clients");
        }
        logger.info("初始化全部的sso 客户端； 数量为{}", ssoConfiguration.getClientMap().size());
    }


    public List<AppClient> allClients(){
        // 可能客户端配置 在数据库里
        return jdbcTemplate.query(SELECT_SQL, new BeanPropertyRowMapper<>(AppClient.class));
    }

    public void updateClientsConfig() {
        // The configured list is copied so that addAll does not change the list held by the
        // configuration.
        List<AppClient> configClients = new ArrayList<>(ssoConfiguration.getClients());
        List<AppClient> appClients = allClients();
        configClients.addAll(appClients);

        // A duplicate id, whether repeated in one source or present in both, makes toMap throw
        // IllegalStateException before setClientMap runs, so the previous map stays in use.
        Map<String, AppClient> clientMap = configClients.stream().collect(Collectors.toMap(AppClient::getId, c -> c));
        ssoConfiguration.setClientMap(clientMap);
    }
}
