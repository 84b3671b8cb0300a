/*
 * Settings bound under the "sso" prefix: the clients listed in configuration, and a map from app
 * id to client that AccessTokenManagerImpl reads to find logout URLs.
 */
package cn.elteren.sso.server.config;

import cn.elteren.sso.server.model.AppClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Data
@Component
@ConfigurationProperties("sso")
public class SsoConfiguration {

	private List<AppClient> clients = new ArrayList<>();

	private Map<String, AppClient> clientMap = new HashMap<>();
}
