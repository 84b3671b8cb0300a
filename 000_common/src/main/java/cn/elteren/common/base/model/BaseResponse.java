package cn.elteren.common.base.model;

import lombok.Data;

/**
 * 接口返回结果
 */
@Data
public class BaseResponse<T> {

	private boolean success;

	private String message;

	private T data;

	public static <T> BaseResponse<T> success(T data) {
		BaseResponse<T> response = new BaseResponse<>();
		response.setSuccess(true);
		response.setData(data);
		return response;
	}

	public static <T> BaseResponse<T> fail(String message) {
		BaseResponse<T> response = new BaseResponse<>();
		response.setMessage(message);
		return response;
	}
}
