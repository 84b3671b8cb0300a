package cn.elteren.sso.common.util;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

public class SsoHttpUtil {

	/** 返回的是json或空内容，不按html检查类型 */
	public static Connection connect(String url) {
		return Jsoup.connect(url).ignoreContentType(true);
	}
}
