/*
 * Checks SSO clients against the registry map held by SsoConfiguration. An app id is known when
 * the map has an entry for it, and validation also requires the supplied secret to match that
 * entry's secret exactly.
 */
package cn.elteren.sso.server.service.impl;

import cn.elteren.common.base.vo.BooleanWithMsg;
import cn.elteren.sso.server.config.SsoConfiguration;
import cn.elteren.sso.server.model.AppClient;
import cn.elteren.sso.server.service.AppService;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class AppServiceImpl implements AppService {
	
	@Resource
	private SsoConfiguration ssoConfiguration;

	@Override
	public boolean checkAppId(String clientId) {
		return ssoConfiguration.getClientMap().get(clientId) != null;
	}

	@Override
	public BooleanWithMsg validate(String appId, String appSecret) {
		AppClient appClient = ssoConfiguration.getClientMap().get(appId);
		if (appClient == null) {
			return BooleanWithMsg.fail("不合法的sso client");
		}
		// StringUtils.equals compares case-sensitively and does not throw when either side is
		// null.
		if (StringUtils.equals(appSecret, appClient.getSecret())) {
			return BooleanWithMsg.success();
		}
		return BooleanWithMsg.fail("appId对应的密码错误");
	}

}
