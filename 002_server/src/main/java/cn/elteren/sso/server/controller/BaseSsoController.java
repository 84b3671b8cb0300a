/*
 * Base class for the SSO controllers. It gives subclasses the current request and response, plus a
 * helper that fills a Spring Model for the login view and returns the view's template name.
 */
package cn.elteren.sso.server.controller;

import cn.elteren.common.base.model.Remind;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.ui.Model;

/**
 * sso 控制器基类
 *
 */
public abstract class BaseSsoController {

	public static String PRINCIPAL = "_principal";


	@Resource
	protected HttpServletRequest servletRequest;

	@Resource
	protected HttpServletResponse servletResponse;


	/**
	 * 返回登录界面
	 * 
	 * @param redirectUri
	 * @param appId
	 * @param model
	 * @param msg
	 * @return 模板名称
	 */
	protected String goLoginPath(String redirectUri, String appId, Model model, String msg) {
		model.addAttribute("appId", appId);
		model.addAttribute("redirectUri", redirectUri);
		if (!StringUtils.isEmpty(msg)) {
			// A warning notice is added only when the message is non-empty, so the login page
			// shows no warning otherwise. Spring derives the attribute name from the value's type.
			model.addAttribute(Remind.warning().setMessage(msg));
		}
		return "login";
	}
}
