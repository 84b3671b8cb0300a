/*
 * Servlet filter that puts a client app behind the SSO server. A request with a logoutRequest
 * header only drops the local session mapped to that code; a session already holding the user
 * passes on; a code parameter is traded at the server's /token for the user, who goes into the
 * session with the code mapped to it, and the browser returns without the code. Any other request
 * is sent to the server's login page with this app's id and current URL. The four settings come
 * through the Lombok setters and must be in place before the first request.
 */
package cn.elteren.sso.client.filter;

import cn.elteren.common.base.model.BaseResponse;
import cn.elteren.sso.client.session.SessionMappingStorage;
import cn.elteren.sso.common.model.SsoUser;
import cn.elteren.sso.common.util.SsoHttpUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import lombok.Setter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;

@Setter
public class LoginFilter implements Filter {

	/** session中登录用户的属性名 */
	public static final String USER_KEY = "_ssoUser";

	protected final Logger logger = LoggerFactory.getLogger(getClass());

	private final ObjectMapper objectMapper = new ObjectMapper();

	private String serverUrl;

	private String appId;

	private String appSecret;

	private SessionMappingStorage sessionMappingStorage;

	@Override
	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain)
			throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest) servletRequest;
		HttpServletResponse response = (HttpServletResponse) servletResponse;
		// 服务端退出时带着accessToken通知
		String logoutToken = request.getHeader("logoutRequest");
		// Ends the request without calling the chain; the value is the code that addSessionById
		// mapped at sign-in.
		if (logoutToken != null) {
			sessionMappingStorage.removeSessionByMappingId(logoutToken);
			return;
		}
		// getSession creates a session when none exists, so a fresh code always has a session to
		// map to.
		HttpSession session = request.getSession();
		if (session.getAttribute(USER_KEY) != null) {
			chain.doFilter(request, response);
			return;
		}
		String code = request.getParameter("code");
		if (code != null) {
			// Jsoup sends this as a GET with the fields as query parameters and throws an
			// IOException on a non-2xx reply.
			String body = SsoHttpUtil.connect(serverUrl + "/token")
					.data("appId", appId, "appSecret", appSecret, "code", code).execute().body();
			BaseResponse<SsoUser> result = objectMapper.readValue(body, new TypeReference<BaseResponse<SsoUser>>() {
			});
			if (result.isSuccess()) {
				session.setAttribute(USER_KEY, result.getData());
				sessionMappingStorage.addSessionById(code, session);
				redirectLocalRemoveCode(request, response);
				return;
			}
			logger.warn("code校验失败: {}", result.getMessage());
		}
		// Also reached after a failed exchange; the redirect URI then still holds the old code,
		// which the server replaces with a new one.
		response.sendRedirect(serverUrl + "/login?appId=" + appId + "&redirectUri="
				+ URLEncoder.encode(getRedirectUrl(request), StandardCharsets.UTF_8));
	}

	/** 登录后回到的地址 */
	protected String getRedirectUrl(HttpServletRequest request) {
		return ServletUriComponentsBuilder.fromRequest(request).build().toUriString();
	}

	/** 登录后去掉code重定向回原地址 */
	protected void redirectLocalRemoveCode(HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		// replaceQueryParam with no values drops the parameter, e.g. /?a=1&code=at-1 becomes
		// /?a=1.
		response.sendRedirect(ServletUriComponentsBuilder.fromRequest(request).replaceQueryParam("code").build().toUriString());
	}
}
