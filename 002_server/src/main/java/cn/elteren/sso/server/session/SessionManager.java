/*
 * Manages the global login session. Its ticket id travels in the TGC cookie and its data lives in
 * TicketGrantingTicketManager. Every lookup goes through getAndRefresh, so reading a valid ticket
 * also extends its expiry. A cookie that names a ticket the store no longer holds counts as no
 * session.
 */
package cn.elteren.sso.server.session;

import cn.elteren.common.util.CookieUtil;
import cn.elteren.sso.common.model.SsoUser;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * @description: 会话管理器
 */

@Component
public class SessionManager {

	@Resource
	private TicketGrantingTicketManager ticketGrantingTicketManager;

	@Resource
	private AccessTokenManager accessTokenManager;


	/**
	 * 创建新的全局会话 或刷新原有票据
	 *
	 * @param user
	 * @param request
	 * @param response
	 * @return
	 */
	public String createTgt(SsoUser user, HttpServletRequest request, HttpServletResponse response) {
		String tgt = getCookieTgt(request);
		// 1 原本不存在 新建
		if (StringUtils.isEmpty(tgt)) {
			tgt = ticketGrantingTicketManager.generate(user);
			CookieUtil.set(response, "TGC", tgt, true);
			return tgt;
		} else {
			// 2 原原有的tgc TicketGrantingTicketManager 中数据ok
			if (ticketGrantingTicketManager.getAndRefresh(tgt) != null) {
				// A live ticket is reused as it is, and the user passed in is not stored again.
				return tgt;
			} else {
				// 3 原有票据不存在于memory或redis中 重新生成
				tgt = ticketGrantingTicketManager.generate(user);
				// The cookie named a ticket that has expired or been removed, so the newly
				// generated ticket replaces it in the cookie.
				CookieUtil.set(response, "TGC", tgt, true);
				return tgt;
			}

		}
	}

	/**
	 * 获取TGT值
	 * 
	 * @param request
	 * @return
	 */
	private String getCookieTgt(HttpServletRequest request) {
		return CookieUtil.getValue(request, "TGC");
	}

	/**
	 * 获取tgt 并刷新过期
	 * 
	 * @param request
	 * @return
	 */
	public String getTgt(HttpServletRequest request) {
		String tgt = getCookieTgt(request);
		if (StringUtils.isEmpty(tgt) || ticketGrantingTicketManager.getAndRefresh(tgt) == null) {
			return null;
		}
		return tgt;
	}

	/**
	 * 使之失效
	 * 
	 * @param request
	 * @param response
	 */
	public void invalidate(HttpServletRequest request, HttpServletResponse response) {
		String tgt = getCookieTgt(request);
		// Without a cookie there is no ticket to remove.
		if (StringUtils.isEmpty(tgt)) {
			return;
		}
		// 移除 清除cookie 访问令牌也移除（防止登出后 id还能允许访问）
		ticketGrantingTicketManager.remove(tgt);
		CookieUtil.remove(request, response, "TGC");
		accessTokenManager.remove(tgt);
	}
}
