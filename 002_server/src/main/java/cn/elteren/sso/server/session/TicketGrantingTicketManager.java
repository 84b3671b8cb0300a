/*
 * Issues, refreshes and removes global login tickets, each stored with its user under cache "tgt"
 * for 7200 seconds, two hours.
 */
package cn.elteren.sso.server.session;

import cn.elteren.common.base.tool.Tools;
import cn.elteren.sso.common.model.SsoUser;
import cn.elteren.sso.server.storage.StorageStrategy;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

@Component
public class TicketGrantingTicketManager implements Manager {

	@Resource
	private StorageStrategy<SsoUser> storageStrategy;

	public String generate(SsoUser user) {
		// Gives "tgt-" plus 32 hex digits; SsoServerTest reads the entry as "tgt:" plus the TGC
		// cookie value.
		String tgt = "tgt-" + Tools.randomUuid();
		storageStrategy.storage(cacheName(), tgt, user, expire());
		return tgt;
	}

	public SsoUser getAndRefresh(String tgt) {
		// Restarts the full 7200-second expiry and returns null when the ticket is absent or
		// expired.
		return storageStrategy.refresh(cacheName(), tgt, expire(), SsoUser.class);
	}

	public void remove(String tgt) {
		storageStrategy.remove(cacheName(), tgt, SsoUser.class);
	}

	@Override
	public int expire() {
		return 7200;
	}

	@Override
	public String cacheName() {
		return "tgt";
	}
}
