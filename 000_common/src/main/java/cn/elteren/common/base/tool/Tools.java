/*
 * Random identifiers: a random UUID as 32 hex digits with its four hyphens removed.
 */
package cn.elteren.common.base.tool;

import java.util.UUID;

public class Tools {

	public static String randomUuid() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
