/*
 * Holds a license query's outcome: the constructor keeps licenseStatus and returnCode and ignores
 * bizType, serviceId and expireDate.
 */
package com.pelsavio.safesync.api;

/**
 * GetLicense result. resultCode is the ReturnCode ("0" on success), resultMessage the
 * LicenseStatus.
 */
public final class GetLicenseResponse {
	public String resultCode = null;
	public String resultMessage = null;

	public GetLicenseResponse(String licenseStatus, String bizType, String serviceId, String expireDate,
			String returnCode) {
		this.resultMessage = licenseStatus;
		this.resultCode = returnCode;
	}
}
