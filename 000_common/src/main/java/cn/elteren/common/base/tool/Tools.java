package cn.elteren.common.base.tool;

import java.util.UUID;

public class Tools {

	/** 去掉横线的随机UUID */
	public static String randomUuid() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
