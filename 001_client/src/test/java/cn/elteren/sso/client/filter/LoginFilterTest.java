/*
 * Tests the client filter against a small HTTP server started before the Spring context: a full
 * sign-in by code and sign-out by header, the redirect targets of SeparationLoginFilter, and
 * removal of a Shiro session entry through its token mapping.
 */
package cn.elteren.sso.client.filter;

import static org.junit.jupiter.api.Assertions.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.*;

import cn.elteren.sso.client.session.shiro.ShiroRedisSessionMappingStorage;

import java.net.InetSocketAddress;

import javax.servlet.http.Cookie;

import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
class LoginFilterTest {

	/** 代替sso服务端，/token 认可任何code */
	static HttpServer server;

	@DynamicPropertySource
	static void startServer(DynamicPropertyRegistry registry) throws Exception {
		// Port 0 lets the OS pick a free port, which is then published as sso.serverUrl for the
		// filter bean.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/token", exchange -> {
			// Any code is accepted and yields the same user, so the flow needs no real server
			// state.
			byte[] body = "{\"success\":true,\"data\":{\"username\":\"alice\"}}".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		registry.add("sso.serverUrl", () -> "http://localhost:" + server.getAddress().getPort());
	}

	@Autowired
	MockMvc mvc;

	@Autowired
	RedisTemplate<Object, Object> redisTemplate;

	@Autowired
	AutowireCapableBeanFactory beanFactory;

	@Test
	void signsInWithCodeAndOutByLogoutRequest() throws Exception {
		String login = mvc.perform(get("/?a=1")).andReturn().getResponse().getRedirectedUrl();
		assertTrue(login.endsWith("/login?appId=demo&redirectUri=http%3A%2F%2Flocalhost%2F%3Fa%3D1"));
		// The filter stores the user, strips the code from the URL and leaves a SESSION cookie
		// that later requests reuse.
		Cookie session = mvc.perform(get("/?a=1&code=at-1")).andExpect(redirectedUrl("http://localhost/?a=1"))
				.andReturn().getResponse().getCookie("SESSION");
		mvc.perform(get("/").cookie(session)).andExpect(content().string("当前用户: alice"));
		// Acts as the server's logout notice; no session cookie is sent, since the mapping is
		// found by code.
		mvc.perform(get("/").header("logoutRequest", "at-1"));
		// That session is gone, so the filter redirects to login again with status 302.
		mvc.perform(get("/").cookie(session)).andExpect(status().isFound());
	}

	@Test
	void separationFilterUsesClientHostAndHtmlUrl() throws Exception {
		// The test expects the first argument as the return address for any request and the second
		// as the target after sign-in.
		SeparationLoginFilter filter = new SeparationLoginFilter("http://front/", "http://front/index.html");
		assertEquals("http://front/", filter.getRedirectUrl(new MockHttpServletRequest("GET", "/api")));
		MockHttpServletResponse response = new MockHttpServletResponse();
		filter.redirectLocalRemoveCode(new MockHttpServletRequest("GET", "/api?code=at-2"), response);
		assertEquals("http://front/index.html", response.getRedirectedUrl());
	}

	@Test
	void shiroSessionEntryIsDeletedByToken() {
		// createBean fills the storage's injected dependencies without registering it as a bean.
		ShiroRedisSessionMappingStorage shiroStorage = beanFactory.createBean(ShiroRedisSessionMappingStorage.class);
		redisTemplate.opsForHash().put("shiro-activeSessionCache", "sid-1", "session");
		shiroStorage.addSessionById("at-3", new MockHttpSession(null, "sid-1"));
		shiroStorage.removeSessionByMappingId("at-3");
		assertFalse(redisTemplate.hasKey("token_session_key_at-3"));
		assertFalse(redisTemplate.opsForHash().hasKey("shiro-activeSessionCache", "sid-1"));
	}
}
