/*
 * ignoreContentType lets Jsoup return JSON or empty bodies instead of throwing on a non-HTML
 * content type.
 */
package cn.elteren.sso.common.util;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

public class SsoHttpUtil {

	/** 应答是json或空的 */
	public static Connection connect(String url) {
		return Jsoup.connect(url).ignoreContentType(true);
	}
}
