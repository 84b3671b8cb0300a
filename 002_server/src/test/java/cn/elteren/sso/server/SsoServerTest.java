/*
 * Reruns every SsoControllerTest test on Redis storage and adds checks of the ticket's TTL in
 * Redis, loading of clients from file and database, refusal to start with no clients, and expiry
 * in local storage.
 */
package cn.elteren.sso.server;

import static org.junit.jupiter.api.Assertions.*;

import cn.elteren.sso.common.model.SsoUser;
import cn.elteren.sso.server.config.SsoConfiguration;
import cn.elteren.sso.server.service.ClientConfigService;
import cn.elteren.sso.server.storage.LocalStorageStrategy;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * 页面测试在redis存储上再跑一遍
 */
@SpringBootTest(properties = "sso.storageStrategy=redis")
class SsoServerTest extends SsoControllerTest {

	@Autowired
	ClientConfigService clientConfigService;

	@Autowired
	StringRedisTemplate stringRedisTemplate;

	@Test
	void ticketIsKeptInRedisWithExpiry() throws Exception {
		// The TGC cookie holds the ticket id, which is stored under "tgt:" plus that id.
		long ttl = stringRedisTemplate.getExpire("tgt:" + signIn("secret").getCookie("TGC").getValue());
		// The TTL in seconds lies in (0, 7200]: it is set to 7200 and counts down.
		assertTrue(ttl > 0 && ttl <= 7200);
	}

	@Test
	void loadsFileClientsAndEnabledRows() {
		String sql = "INSERT INTO client_config (app_id, `group`, secret, enabled) VALUES (?, ?, ?, ?)";
		jdbcTemplate.update(sql, "db-app", "g", "db-secret", 1);
		jdbcTemplate.update(sql, "off-app", "g", "s", 0);
		clientConfigService.updateClientsConfig();
		assertEquals("db-secret", ssoConfiguration.getClientMap().get("db-app").getSecret());
		assertTrue(ssoConfiguration.getClientMap().containsKey("demo"));
		// Only enabled rows are loaded, while clients from the configuration file stay.
		assertFalse(ssoConfiguration.getClientMap().containsKey("off-app"));
	}

	@Test
	void refusesToStartWithoutClients() {
		jdbcTemplate.update("DELETE FROM client_config");
		// Built outside Spring with an empty configuration and no rows, so no client exists
		// anywhere.
		ClientConfigService bare = new ClientConfigService();
		ReflectionTestUtils.setField(bare, "jdbcTemplate", jdbcTemplate);
		bare.ssoConfiguration = new SsoConfiguration();
		assertThrows(IllegalStateException.class, () -> ReflectionTestUtils.invokeMethod(bare, "initAllClient"));
	}

	@Test
	void expiredLocalEntryIsGone() throws InterruptedException {
		LocalStorageStrategy<SsoUser> storageStrategy = new LocalStorageStrategy<>();
		storageStrategy.storage("c", "k", new SsoUser(), 1);
		assertNotNull(storageStrategy.getData("c", "k", SsoUser.class));
		// 1100 ms passes the 1-second expiry; getData checks the time itself, so no cleanup run is
		// needed.
		Thread.sleep(1100);
		assertNull(storageStrategy.getData("c", "k", SsoUser.class));
	}
}
