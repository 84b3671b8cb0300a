/*
 * Immutable pass-or-fail result with an optional message; @Data makes the constructor for both
 * final fields that the factories call.
 */
package cn.elteren.common.base.vo;

import lombok.Data;

@Data
public class BooleanWithMsg {

	private final boolean success;

	private final String message;

	public static BooleanWithMsg success() {
		return new BooleanWithMsg(true, null);
	}

	public static BooleanWithMsg fail(String message) {
		return new BooleanWithMsg(false, message);
	}
}
