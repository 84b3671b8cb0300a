/*
 * Demo client on port 8081 that puts LoginFilter in front of its paths and shows the signed-in
 * user's name. The filter talks to the server at sso.serverUrl, by default localhost:8080, and
 * keeps code-to-session mappings in the imported Redis-backed storage.
 */
package cn.elteren.sso.client;

import cn.elteren.sso.client.filter.LoginFilter;
import cn.elteren.sso.client.session.spring.SpringRedisSessionMappingStorage;
import cn.elteren.sso.common.model.SsoUser;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.bind.annotation.SessionAttribute;

/**
 * 示例应用，显示经sso登录的用户
 */
@RestController
@SpringBootApplication
@Import(SpringRedisSessionMappingStorage.class)
public class ExampleApplication {

	public static void main(String[] args) {
		new SpringApplicationBuilder(ExampleApplication.class).properties("server.port=8081").run(args);
	}

	@Bean
	public FilterRegistrationBean<LoginFilter> loginFilter(SpringRedisSessionMappingStorage sessionMappingStorage,
			@Value("${sso.serverUrl:http://localhost:8080}") String serverUrl) {
		LoginFilter filter = new LoginFilter();
		filter.setServerUrl(serverUrl);
		filter.setAppId("demo");
		filter.setAppSecret("demo-secret");
		filter.setSessionMappingStorage(sessionMappingStorage);
		// With no URL patterns given, FilterRegistrationBean maps the filter to every path.
		return new FilterRegistrationBean<>(filter);
	}

	@GetMapping("/")
	public String user(@SessionAttribute(LoginFilter.USER_KEY) SsoUser user) {
		return "当前用户: " + user.getUsername();
	}
}
