/*
 * Runs the server's pages through MockMvc on the default storage: login form, sign-in, single
 * sign-on for a second app, code exchange at /token, and logout with a notice to the client. Each
 * test is rolled back, so the user row added before each test never collides with an earlier one.
 * Helpers build form requests, sign in as the same user for the demo app and pull the code out of
 * the redirect.
 */
package cn.elteren.sso.server;

import static org.junit.jupiter.api.Assertions.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.*;

import cn.elteren.sso.server.config.SsoConfiguration;
import cn.elteren.sso.server.model.AppClient;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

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
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.transaction.annotation.Transactional;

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

	/**
	 * Static so the client server's handler thread can record the logoutRequest header for the
	 * test to read.
	 */
	static String told;

	@BeforeEach
	void addUser() {
		jdbcTemplate.update("INSERT INTO sso_user (username, password) VALUES (?, SHA2(?, 256))", "alice", "secret");
	}

	MockHttpServletResponse send(MockHttpServletRequestBuilder request, String... params) throws Exception {
		// Parameters come as name, value pairs; an odd count would index past the array.
		for (int i = 0; i < params.length; i += 2) {
			request.param(params[i], params[i + 1]);
		}
		return mvc.perform(request).andReturn().getResponse();
	}

	MockHttpServletResponse signIn(String password) throws Exception {
		return send(post("/login"), "appId", "demo", "redirectUri", "http://app/?x=1", "username", "alice", "password", password);
	}

	String token(String secret, String code) throws Exception {
		return send(get("/token"), "appId", "demo", "appSecret", secret, "code", code).getContentAsString(StandardCharsets.UTF_8);
	}

	static String code(MockHttpServletResponse response) {
		// The greedy .* drops everything up to the last "code=", leaving only the code value.
		return response.getRedirectedUrl().replaceAll(".*code=", "");
	}

	@Test
	void loginFormKeepsAppAndWarnsOnUnknownApp() throws Exception {
		String form = send(get("/login"), "appId", "demo", "redirectUri", "http://app/").getContentAsString();
		// The redirect URI is echoed into the form, and the absence of <p> shows that no error
		// message was rendered.
		assertTrue(form.contains("value=\"http://app/\"") && !form.contains("<p>"));
		assertTrue(send(get("/login"), "appId", "nope").getContentAsString().contains("不合法的sso client"));
	}

	@Test
	void signInSetsCookieAndRedirectsWithCode() throws Exception {
		MockHttpServletResponse response = signIn("secret");
		assertNotNull(response.getCookie("TGC"));
		assertTrue(response.getRedirectedUrl().startsWith("http://app/?x=1&code=at-"));
		assertTrue(signIn("wrong").getContentAsString().contains("用户名或密码错误"));
		// An empty password must fail just like a wrong one.
		assertTrue(signIn("").getContentAsString().contains("用户名或密码错误"));
	}

	@Test
	void secondAppSignsOnWithTicketCookie() throws Exception {
		// Registers a second app so its id is accepted; the TGC cookie then skips the form.
		ssoConfiguration.getClientMap().put("second", new AppClient());
		Cookie tgc = signIn("secret").getCookie("TGC");
		String location = send(get("/login").cookie(tgc), "appId", "second", "redirectUri", "http://second/").getRedirectedUrl();
		assertTrue(location.startsWith("http://second/?code=at-"));
	}

	@Test
	void tokenGivesUserToRightSecretOnly() throws Exception {
		String code = code(signIn("secret"));
		assertTrue(token("demo-secret", code).contains("\"username\":\"alice\""));
		assertTrue(token("bad", code).contains("appId对应的密码错误"));
		assertTrue(token("demo-secret", "at-unknown").contains("\"success\":false"));
	}

	@Test
	void logoutRemovesTicketAndTellsApps() throws Exception {
		// Port 0 picks a free port for a local client that records the logoutRequest header.
		HttpServer app = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		app.createContext("/", exchange -> {
			told = exchange.getRequestHeaders().getFirst("logoutRequest");
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		app.start();
		ssoConfiguration.getClientMap().get("demo").setLogoutUrl("http://localhost:" + app.getAddress().getPort() + "/");
		MockHttpServletResponse signedIn = signIn("secret");
		Cookie tgc = signedIn.getCookie("TGC");
		MockHttpServletResponse out = send(get("/logout").cookie(tgc), "redirectUri", "http://app/");
		// Stopped before the asserts, so the notice must already have arrived while /logout ran.
		app.stop(0);
		assertEquals("http://app/", out.getRedirectedUrl());
		// Max-age 0 means the server told the browser to delete the ticket cookie.
		assertEquals(0, out.getCookie("TGC").getMaxAge());
		// The client is told the very code it received at sign-in.
		assertEquals(code(signedIn), told);
		assertTrue(token("demo-secret", told).contains("\"success\":false"));
		// No redirect means the form was shown, so the old cookie no longer signs the user in.
		assertNull(send(get("/login").cookie(tgc), "appId", "demo", "redirectUri", "http://app/").getRedirectedUrl());
	}
}
