package cn.elteren.sso.server;

import static org.hamcrest.Matchers.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.*;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.*;

import cn.elteren.sso.server.config.SsoConfiguration;
import cn.elteren.sso.server.model.AppClient;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicReference;

import javax.servlet.http.Cookie;

import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.util.UriComponentsBuilder;

@SpringBootTest
@AutoConfigureMockMvc
@Transactional
class SsoControllerTest {

	@Autowired
	MockMvc mvc;

	@Autowired
	SsoConfiguration ssoConfiguration;

	@Autowired
	JdbcTemplate jdbcTemplate;

	@BeforeEach
	void addUser() {
		jdbcTemplate.update("INSERT INTO sso_user (username, password) VALUES (?, SHA2(?, 256))", "alice", "secret");
	}

	MockHttpServletResponse signIn(String password) throws Exception {
		return mvc.perform(post("/login").param("appId", "demo").param("redirectUri", "http://app/?x=1")
				.param("username", "alice").param("password", password)).andReturn().getResponse();
	}

	static String code(MockHttpServletResponse response) {
		return UriComponentsBuilder.fromUriString(response.getRedirectedUrl()).build().getQueryParams().getFirst("code");
	}

	@Test
	void loginFormKeepsAppAndWarnsOnUnknownApp() throws Exception {
		mvc.perform(get("/login").param("appId", "demo").param("redirectUri", "http://app/"))
				.andExpect(content().string(containsString("value=\"http://app/\"")))
				.andExpect(content().string(containsString("value=\"demo\"")))
				.andExpect(content().string(not(containsString("warning"))));
		mvc.perform(get("/login").param("appId", "nope").param("redirectUri", "http://app/"))
				.andExpect(content().string(containsString("不合法的sso client")));
	}

	@Test
	void signInSetsCookieAndRedirectsWithCode() throws Exception {
		MockHttpServletResponse response = signIn("secret");
		assertNotNull(response.getCookie("TGC"));
		assertTrue(response.getRedirectedUrl().startsWith("http://app/?x=1&code=at-"));
		assertTrue(signIn("wrong").getContentAsString().contains("用户名或密码错误"));
		assertTrue(signIn("").getContentAsString().contains("用户名或密码错误"));
	}

	@Test
	void secondAppSignsOnWithTicketCookie() throws Exception {
		AppClient second = new AppClient();
		second.setId("second");
		ssoConfiguration.getClientMap().put("second", second);
		MockHttpServletResponse first = signIn("secret");
		String location = mvc.perform(get("/login").param("appId", "second").param("redirectUri", "http://second/")
				.cookie(first.getCookie("TGC"))).andReturn().getResponse().getRedirectedUrl();
		assertTrue(location.startsWith("http://second/?code=at-"));
		assertNotEquals(code(first), location.substring(location.indexOf('=') + 1));
	}

	@Test
	void tokenGivesUserToRightSecretOnly() throws Exception {
		String code = code(signIn("secret"));
		mvc.perform(get("/token").param("appId", "demo").param("appSecret", "demo-secret").param("code", code))
				.andExpect(jsonPath("$.success").value(true)).andExpect(jsonPath("$.data.username").value("alice"));
		mvc.perform(get("/token").param("appId", "demo").param("appSecret", "bad").param("code", code))
				.andExpect(jsonPath("$.success").value(false)).andExpect(jsonPath("$.message").value("appId对应的密码错误"));
		mvc.perform(get("/token").param("appId", "demo").param("appSecret", "demo-secret").param("code", "at-unknown"))
				.andExpect(jsonPath("$.success").value(false));
	}

	@Test
	void logoutRemovesTicketAndTellsApps() throws Exception {
		AtomicReference<String> told = new AtomicReference<>();
		HttpServer app = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		app.createContext("/", exchange -> {
			told.set(exchange.getRequestHeaders().getFirst("logoutRequest"));
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		app.start();
		ssoConfiguration.getClientMap().get("demo").setLogoutUrl("http://localhost:" + app.getAddress().getPort() + "/");
		try {
			MockHttpServletResponse signedIn = signIn("secret");
			Cookie tgc = signedIn.getCookie("TGC");
			MockHttpServletResponse out = mvc.perform(get("/logout").param("redirectUri", "http://app/").cookie(tgc))
					.andExpect(redirectedUrl("http://app/")).andReturn().getResponse();
			assertEquals(0, out.getCookie("TGC").getMaxAge());
			assertEquals(code(signedIn), told.get());
			mvc.perform(get("/token").param("appId", "demo").param("appSecret", "demo-secret").param("code", told.get()))
					.andExpect(jsonPath("$.success").value(false));
			mvc.perform(get("/login").param("appId", "demo").param("redirectUri", "http://app/").cookie(tgc))
					.andExpect(view().name("login"));
		} finally {
			app.stop(0);
			ssoConfiguration.getClientMap().get("demo").setLogoutUrl("http://localhost:8081/");
		}
	}
}
