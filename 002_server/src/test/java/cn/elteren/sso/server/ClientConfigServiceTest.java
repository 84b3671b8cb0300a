package cn.elteren.sso.server;

import static org.junit.jupiter.api.Assertions.*;

import cn.elteren.sso.server.config.SsoConfiguration;
import cn.elteren.sso.server.service.ClientConfigService;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.transaction.annotation.Transactional;

@SpringBootTest
@Transactional
class ClientConfigServiceTest {

	@Autowired
	ClientConfigService clientConfigService;

	@Autowired
	SsoConfiguration ssoConfiguration;

	@Autowired
	JdbcTemplate jdbcTemplate;

	@Test
	void loadsFileClientsAndEnabledRows() {
		assertTrue(ssoConfiguration.getClientMap().containsKey("demo"));
		String sql = "INSERT INTO client_config (app_id, `group`, secret, logout_url, enabled) VALUES (?, ?, ?, ?, ?)";
		jdbcTemplate.update(sql, "db-app", "g", "db-secret", "http://localhost:1/", 1);
		jdbcTemplate.update(sql, "off-app", "g", "s", null, 0);
		clientConfigService.updateClientsConfig();
		assertEquals("db-secret", ssoConfiguration.getClientMap().get("db-app").getSecret());
		assertTrue(ssoConfiguration.getClientMap().containsKey("demo"));
		assertFalse(ssoConfiguration.getClientMap().containsKey("off-app"));
	}

	@Test
	void refusesToStartWithoutClients() {
		jdbcTemplate.update("DELETE FROM client_config");
		ClientConfigService bare = new ClientConfigService();
		ReflectionTestUtils.setField(bare, "jdbcTemplate", jdbcTemplate);
		bare.ssoConfiguration = new SsoConfiguration();
		assertThrows(IllegalStateException.class, () -> ReflectionTestUtils.invokeMethod(bare, "initAllClient"));
	}
}
