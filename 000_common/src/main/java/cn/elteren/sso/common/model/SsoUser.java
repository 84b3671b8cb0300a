/*
 * Signed-in user's id and name; Serializable so it can be kept as an HttpSession attribute.
 */
package cn.elteren.sso.common.model;

import java.io.Serializable;

import lombok.Data;

@Data
public class SsoUser implements Serializable {

	private Long id;

	private String username;
}
