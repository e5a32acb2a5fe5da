/*
 * Holds the two values a license-setting reply reports: the constructor keeps licenseStatus and
 * returnCode and drops its other four arguments.
 */
package com.pelsavio.safesync.api;

/**
 * SetLicense result. resultCode is the ReturnCode ("0" on success), resultMessage the
 * LicenseStatus.
 */
public final class AuthResult {
	public String resultCode = null;
	public String resultMessage = null;

	public AuthResult(String licenseStatus, String bizType, String serviceId, String expireDate, String sub,
			String returnCode) {
		this.resultMessage = licenseStatus;
		this.resultCode = returnCode;
	}
}
