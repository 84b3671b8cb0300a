/*
 * Checks a username and password against the sso_user table and returns the matching user's id and
 * name.
 */
package cn.elteren.sso.server.service.impl;

import cn.elteren.common.base.model.BaseResponse;
import cn.elteren.sso.common.model.SsoUser;
import cn.elteren.sso.server.service.SsoUserService;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class SsoUserServiceImpl implements SsoUserService {

	@Resource
	private JdbcTemplate jdbcTemplate;

	@Override
	public BaseResponse<SsoUser> login(String username, String password, String appId) {
		// 库里存的是密码的SHA-256
		List<SsoUser> users = jdbcTemplate.query("SELECT id, username FROM sso_user WHERE username = ? AND password = SHA2(?, 256)",
				new BeanPropertyRowMapper<>(SsoUser.class), username, password);
		// No row means a wrong name or password, and both get the same message; if several rows
		// match, the first is used.
		return users.isEmpty() ? BaseResponse.fail("用户名或密码错误") : BaseResponse.success(users.get(0));
	}
}
