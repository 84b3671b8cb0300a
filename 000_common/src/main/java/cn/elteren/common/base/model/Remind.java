package cn.elteren.common.base.model;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 页面提示信息
 */
@Data
@Accessors(chain = true)
public class Remind {

	private String type;

	private String message;

	public static Remind warning() {
		return new Remind().setType("warning");
	}
}
