package cn.elteren.sso.server.session;

/**
 * manager 接口
 *
 */
public interface Manager {

	/** 过期时间 */
	int expire();

	/** cache name */
	String cacheName();

}
