package cn.elteren.sso.server.service;

import cn.elteren.common.base.vo.BooleanWithMsg;

/**
 * @description: app with app secret service
 */

public interface AppService {

	/**
	 * 检查appId是否合法
	 * 
	 * @param clientId
	 * @return
	 */
	boolean checkAppId(String clientId);

	/**
	 * 校验appId和 secret； 合法：成功 ； 不合法：失败信息
	 * 
	 * @param appId
	 * @param appSecret
	 * @return
	 */
	BooleanWithMsg validate(String appId, String appSecret);
}
