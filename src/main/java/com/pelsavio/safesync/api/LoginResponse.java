/*
 * Response holding a session token taken from the keyValue argument; the base message is always
 * empty, and toString prints the token as it is.
 */
package com.pelsavio.safesync.api;

public final class LoginResponse extends PostApiResponse {
	private String sessionToken = null;
	
	public LoginResponse(String code, String keyValue, String status) {
		super(code, "", status);
		this.sessionToken = keyValue;
	}
	
	public final String getSessionToken() {
		return this.sessionToken;
	}
	
	@Override
	public final String toString() {
		return "LoginResponse [sessionToken=" + this.sessionToken + "]" + super.toString();
	}	
}
