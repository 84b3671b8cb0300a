package cn.elteren.sso.server.session;

import cn.elteren.common.base.tool.Tools;
import cn.elteren.sso.common.model.AccessTokenContent;
import cn.elteren.sso.common.util.SsoHttpUtil;

import java.io.IOException;

/**
 * 描述： 访问令牌 管理器
 *
 */
public interface AccessTokenManager extends Manager{

	/**
	 * 创建新的令牌
	 * 
	 * @param tokenInfo
	 * @return
	 */
	default String generate(AccessTokenContent tokenInfo) {
		// The token is an "at-" prefix plus a random UUID. It is stored before it is returned, so
		// it is valid as soon as the caller gets it.
		String accessToken = "at-" + Tools.randomUuid();
		storage(accessToken, tokenInfo);
		return accessToken;
	}

	/**
	 * 将accessToken存储 需要调用set 方法 和 更新失效时间方法
	 */
	void storage(String accessToken, AccessTokenContent tokenInfo);

	/**
	 * 刷新指定的accessToken
	 * 
	 * @param accessToken
	 * @return
	 */
	boolean refresh(String accessToken);

	/**
	 * 获取指定的令牌信息
	 * 
	 * @param accessToken
	 * @return
	 */
	AccessTokenContent get(String accessToken);

	/**
	 * 移除指定的accessToken
	 * 
	 * @param accessToken
	 */
	void remove(String accessToken);

	/**
	 * 发送退出登陆请求
	 * 
	 * @param redirectUri
	 * @param accessToken
	 */
	default void sendLogoutRequest(String redirectUri, String accessToken) {
		try {
			// The client gets the token in the "logoutRequest" header sent to its redirect URI.
			SsoHttpUtil.connect(redirectUri).header("logoutRequest", accessToken).execute();
		} catch (IOException e) {
			// An IOException is only printed and never rethrown, so the caller carries on.
			e.printStackTrace();
		}
	}
}
