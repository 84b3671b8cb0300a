/*
 * One client app known to the server, kept by id in SsoConfiguration's map.
 */
package cn.elteren.sso.server.model;

import lombok.Data;

@Data
public class AppClient {

	private String id;

	private String group;

	private String secret;

	/** 退出登录时通知客户端的地址 */
	private String logoutUrl;
}
