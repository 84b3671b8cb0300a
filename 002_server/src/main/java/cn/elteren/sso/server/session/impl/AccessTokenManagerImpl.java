/*
 * Stores login codes with their ticket, client and user for 7200 seconds, and indexes each code
 * under its ticket. remove walks that index, deletes every code, tells each code's client through
 * its logout URL, then deletes the ticket's entry and index.
 */
package cn.elteren.sso.server.session.impl;

import cn.elteren.sso.common.model.AccessTokenContent;
import cn.elteren.sso.server.config.SsoConfiguration;
import cn.elteren.sso.server.model.AppClient;
import cn.elteren.sso.server.session.AccessTokenManager;
import cn.elteren.sso.server.storage.StorageStrategy;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

@Component
public class AccessTokenManagerImpl implements AccessTokenManager {

	@Resource
	private StorageStrategy<AccessTokenContent> storageStrategy;

	@Resource
	private SsoConfiguration ssoConfiguration;

	@Override
	public void storage(String accessToken, AccessTokenContent tokenInfo) {
		storageStrategy.storage(cacheName(), accessToken, tokenInfo, expire());
		// The set is keyed by the ticket, not the code, so all codes of one global session share
		// one set.
		storageStrategy.storage2SetData(cacheName(), tokenInfo.getTgt(), accessToken);
	}

	@Override
	public boolean refresh(String accessToken) {
		return storageStrategy.refresh(cacheName(), accessToken, expire(), AccessTokenContent.class) != null;
	}

	@Override
	public AccessTokenContent get(String accessToken) {
		return storageStrategy.getData(cacheName(), accessToken, AccessTokenContent.class);
	}

	/** 由tgt移除其下全部令牌，并通知各客户端退出 */
	@Override
	public void remove(String tgt) {
		for (String accessToken : storageStrategy.getSetData(cacheName(), tgt)) {
			AccessTokenContent content = storageStrategy.remove(cacheName(), accessToken, AccessTokenContent.class);
			// An expired code yields no content and so no notice; clients without a logout URL are
			// skipped as well.
			AppClient client = content == null ? null : ssoConfiguration.getClientMap().get(content.getAppId());
			if (client != null && client.getLogoutUrl() != null) {
				sendLogoutRequest(client.getLogoutUrl(), accessToken);
			}
		}
		// Called with the ticket key, this drops the set of codes.
		storageStrategy.remove(cacheName(), tgt, AccessTokenContent.class);
	}

	@Override
	public int expire() {
		return 7200;
	}

	@Override
	public String cacheName() {
		return "accessToken";
	}
}
