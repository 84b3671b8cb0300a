package cn.elteren.sso.common.model;

import java.io.Serializable;

import lombok.Data;

/**
 * 登录用户
 */
@Data
public class SsoUser implements Serializable {

	private Long id;

	private String username;
}
