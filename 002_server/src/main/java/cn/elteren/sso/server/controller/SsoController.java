/*
 * Server side of the login flow. GET /login shows the form or, when the browser already has a
 * global session, refreshes that ticket and sends the browser back with a new code; POST /login
 * checks the credentials, creates the ticket and does the same. Clients then trade the code at
 * /token, with their id and secret, for the user, and /logout ends the global session. Each code
 * is stored with its ticket, so the codes issued under a ticket can be found from it, as
 * AccessTokenManagerImpl.remove does.
 */
package cn.elteren.sso.server.controller;

import cn.elteren.common.base.model.BaseResponse;
import cn.elteren.common.base.vo.BooleanWithMsg;
import cn.elteren.sso.common.model.AccessTokenContent;
import cn.elteren.sso.common.model.SsoUser;
import cn.elteren.sso.server.service.AppService;
import cn.elteren.sso.server.service.SsoUserService;
import cn.elteren.sso.server.session.AccessTokenManager;
import cn.elteren.sso.server.session.SessionManager;
import cn.elteren.sso.server.session.TicketGrantingTicketManager;

import javax.annotation.Resource;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.util.UriComponentsBuilder;

@Controller
public class SsoController extends BaseSsoController {

	@Resource
	private AppService appService;

	@Resource
	private SsoUserService ssoUserService;

	@Resource
	private SessionManager sessionManager;

	@Resource
	private TicketGrantingTicketManager ticketGrantingTicketManager;

	@Resource
	private AccessTokenManager accessTokenManager;

	@GetMapping("/login")
	public String login(String appId, String redirectUri, Model model) {
		// An unknown app gets the form with an error message instead of a redirect.
		if (!appService.checkAppId(appId)) {
			return goLoginPath(redirectUri, appId, model, "不合法的sso client");
		}
		// 已有全局会话时直接带code返回
		String tgt = sessionManager.getTgt(servletRequest);
		if (tgt == null) {
			return goLoginPath(redirectUri, appId, model, null);
		}
		return redirectWithCode(tgt, appId, redirectUri, ticketGrantingTicketManager.getAndRefresh(tgt));
	}

	@PostMapping("/login")
	public String login(String appId, String redirectUri, String username, String password, Model model) {
		BaseResponse<SsoUser> result = ssoUserService.login(username, password, appId);
		if (!result.isSuccess()) {
			return goLoginPath(redirectUri, appId, model, result.getMessage());
		}
		String tgt = sessionManager.createTgt(result.getData(), servletRequest, servletResponse);
		return redirectWithCode(tgt, appId, redirectUri, result.getData());
	}

	@GetMapping("/token")
	@ResponseBody
	public BaseResponse<SsoUser> token(String appId, String appSecret, String code) {
		BooleanWithMsg valid = appService.validate(appId, appSecret);
		if (!valid.isSuccess()) {
			return BaseResponse.fail(valid.getMessage());
		}
		AccessTokenContent content = accessTokenManager.get(code);
		// Null both for a code never issued and for one whose entry has expired.
		return content == null ? BaseResponse.fail("code无效或已过期") : BaseResponse.success(content.getUser());
	}

	@GetMapping("/logout")
	public String logout(String redirectUri) {
		sessionManager.invalidate(servletRequest, servletResponse);
		return "redirect:" + redirectUri;
	}

	private String redirectWithCode(String tgt, String appId, String redirectUri, SsoUser user) {
		String code = accessTokenManager.generate(new AccessTokenContent(tgt, appId, user));
		return "redirect:" + UriComponentsBuilder.fromUriString(redirectUri).replaceQueryParam("code", code).build().toUriString();
	}
}
