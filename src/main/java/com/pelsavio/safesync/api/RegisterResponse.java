/*
 * Public-field holder for a register-with-existing-account reply; its only constructor copies all
 * five values as given.
 */
package com.pelsavio.safesync.api;

/**
 * RegisterWithExistAccount result; code is the ReturnCode, 0 on success, and only then are the
 * four values set.
 */
public final class RegisterResponse {
	/**
	 * These null and 0 initialisers are always overwritten by that constructor.
	 */
	public String licenseStatus = null;
	public String bizType = null;
	public String expireDate = null;
	public String serviceId = null;
	public int code = 0;

	public RegisterResponse(String licenseStatus, String bizType, String expireDate, String serviceId, int code) {
		this.licenseStatus = licenseStatus;
		this.bizType = bizType;
		this.expireDate = expireDate;
		this.serviceId = serviceId;
		this.code = code;
	}
}
