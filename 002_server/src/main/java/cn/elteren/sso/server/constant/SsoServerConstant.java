package cn.elteren.sso.server.constant;

/**
 * @description: sso server 常量
 */
public class SsoServerConstant {


	/**
	 * Property key that selects the session storage backend; the expected values are LOCAL_MANAGER
	 * and REDIS_MANAGER below.
	 */
	public static final String STORAGE_STRATEGY = "sso.storageStrategy";
	/** 会话本地管理器*/
	public static final String LOCAL_MANAGER = "local";
	/** 会话redis管理器 */
	public static final String REDIS_MANAGER = "redis";
}
