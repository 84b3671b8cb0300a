/*
 * Cookie helpers that read a cookie by name and set or delete it on path "/", where deleting means
 * setting a null value.
 */
package cn.elteren.common.util;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CookieUtil {

	/**
	 * Null when the request carries no cookies at all or none with that name.
	 */
	public static String getValue(HttpServletRequest request, String name) {
		Cookie[] cookies = request.getCookies();
		if (cookies != null) {
			for (Cookie cookie : cookies) {
				if (cookie.getName().equals(name)) {
					return cookie.getValue();
				}
			}
		}
		return null;
	}

	public static void remove(HttpServletRequest request, HttpServletResponse response, String name) {
		// A deletion is sent only when the request actually carried the cookie.
		if (getValue(request, name) != null) {
			set(response, name, null, true);
		}
	}

	/** value为null时删除cookie */
	public static void set(HttpServletResponse response, String name, String value, boolean httpOnly) {
		Cookie cookie = new Cookie(name, value);
		cookie.setPath("/");
		cookie.setHttpOnly(httpOnly);
		// -1 keeps a live value as a browser-session cookie; 0 tells the browser to delete it.
		cookie.setMaxAge(value == null ? 0 : -1);
		response.addCookie(cookie);
	}
}
