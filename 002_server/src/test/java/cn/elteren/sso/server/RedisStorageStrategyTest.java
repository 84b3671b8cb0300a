package cn.elteren.sso.server;

import static org.junit.jupiter.api.Assertions.*;

import cn.elteren.sso.server.session.TicketGrantingTicketManager;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;

@SpringBootTest(properties = "sso.storageStrategy=redis")
class RedisStorageStrategyTest {

	@Autowired
	TicketGrantingTicketManager ticketGrantingTicketManager;

	@Autowired
	StringRedisTemplate stringRedisTemplate;

	@Test
	void ticketIsKeptInRedisWithExpiry() {
		String tgt = ticketGrantingTicketManager.generate(StorageStrategyTest.user());
		long ttl = stringRedisTemplate.getExpire("tgt:" + tgt);
		assertTrue(ttl > 0 && ttl <= ticketGrantingTicketManager.expire());
		assertEquals("alice", ticketGrantingTicketManager.getAndRefresh(tgt).getUsername());
		ticketGrantingTicketManager.remove(tgt);
		assertNull(ticketGrantingTicketManager.getAndRefresh(tgt));
		assertFalse(stringRedisTemplate.hasKey("tgt:" + tgt));
	}
}
