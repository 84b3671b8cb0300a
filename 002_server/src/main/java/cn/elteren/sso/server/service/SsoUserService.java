package cn.elteren.sso.server.service;

import cn.elteren.common.base.model.BaseResponse;
import cn.elteren.sso.common.model.SsoUser;

/**
 * 描述: ssoserver 用户服务
 *
 */
public interface SsoUserService {

	/**
	 * 登陆接口
	 * 
	 * @param username
	 * @param password
	 * @param appId
	 * @return
	 */
	BaseResponse<SsoUser> login(String username, String password,String appId);
}
