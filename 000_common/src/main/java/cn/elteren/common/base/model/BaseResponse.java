/*
 * Generic result envelope holding a success flag, an optional message and a payload; success
 * leaves the message null and fail leaves the data null.
 */
package cn.elteren.common.base.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class BaseResponse<T> {

	private boolean success;

	private String message;

	private T data;

	public static <T> BaseResponse<T> success(T data) {
		return new BaseResponse<>(true, null, data);
	}

	public static <T> BaseResponse<T> fail(String message) {
		return new BaseResponse<>(false, message, null);
	}
}
