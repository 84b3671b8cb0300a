/*
 * What a login code stands for: the global ticket, the client app that asked and the signed-in
 * user.
 */
package cn.elteren.sso.common.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class AccessTokenContent {

	private String tgt;

	private String appId;

	private SsoUser user;
}
