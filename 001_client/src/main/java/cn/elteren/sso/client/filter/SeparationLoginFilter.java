/*
 * A login filter for a client whose front end is served separately. It overrides two hooks of
 * LoginFilter: the redirect URL is always the configured client host, and the local redirect goes
 * to the configured front-end page.
 */
package cn.elteren.sso.client.filter;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 前后端分离项目，把客户端登陆按过滤器
 * 
 */
public class SeparationLoginFilter extends LoginFilter {

	private String clientHost;

	protected String htmlUrl;

	private String redirectFlagPath = "_redirectFlagPath";

	public SeparationLoginFilter(String clientHost, String htmlUrl) {
		this.clientHost = clientHost;
		this.htmlUrl = htmlUrl;
	}

	@Override
	protected String getRedirectUrl(HttpServletRequest request) {
		logger.info("getRedirectUrl : {}", clientHost);
		// The request is not read, so every request gets the same URL.
		return clientHost;
	}

	/**
	 * 重定向到前端页面
	 */
	@Override
	protected void redirectLocalRemoveCode(HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		response.sendRedirect(htmlUrl);
	}

}
