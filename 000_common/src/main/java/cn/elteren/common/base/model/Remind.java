/*
 * Chainable holder for a message; warning returns one whose message is still null, ready for
 * setMessage.
 */
package cn.elteren.common.base.model;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class Remind {

	private String message;

	public static Remind warning() {
		return new Remind();
	}
}
