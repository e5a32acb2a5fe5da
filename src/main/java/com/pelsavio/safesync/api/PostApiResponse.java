/*
 * Base for responses holding the code, message and status as given. Only code and status have
 * getters, so the message is visible only through toString, which subclasses append after their
 * own fields.
 */
package com.pelsavio.safesync.api;

public class PostApiResponse {
	private String code = null;;
	private String message = null;;
	private String status = null;

	public PostApiResponse(String code, String message, String status) {
		this.code = code;
		this.message = message;
		this.status = status;
	}
	
	public final String getCode() {
		return this.code;
	}
	
	public final String getStatus() {
		return this.status;
	}

	@Override
	public String toString() {
		return "PostAPIResponse [code=" + this.code + ", message=" + this.message + ", status=" + this.status + "]";
	}
}
