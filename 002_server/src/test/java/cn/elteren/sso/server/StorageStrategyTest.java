package cn.elteren.sso.server;

import static org.junit.jupiter.api.Assertions.*;

import cn.elteren.sso.common.model.SsoUser;
import cn.elteren.sso.server.session.TicketGrantingTicketManager;
import cn.elteren.sso.server.storage.LocalStorageStrategy;
import cn.elteren.sso.server.storage.StorageStrategy;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class StorageStrategyTest {

	@Autowired
	StorageStrategy<SsoUser> storageStrategy;

	@Autowired
	TicketGrantingTicketManager ticketGrantingTicketManager;

	static SsoUser user() {
		SsoUser user = new SsoUser();
		user.setUsername("alice");
		return user;
	}

	@Test
	void localByDefaultAndExpiredEntryIsGone() throws InterruptedException {
		assertInstanceOf(LocalStorageStrategy.class, storageStrategy);
		storageStrategy.storage("c", "k", user(), 1);
		assertEquals("alice", storageStrategy.getData("c", "k", SsoUser.class).getUsername());
		Thread.sleep(1100);
		assertNull(storageStrategy.getData("c", "k", SsoUser.class));
	}

	@Test
	void ticketIsFoundUntilRemoved() {
		String tgt = ticketGrantingTicketManager.generate(user());
		assertEquals("alice", ticketGrantingTicketManager.getAndRefresh(tgt).getUsername());
		ticketGrantingTicketManager.remove(tgt);
		assertNull(ticketGrantingTicketManager.getAndRefresh(tgt));
	}
}
