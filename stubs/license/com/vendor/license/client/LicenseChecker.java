package com.vendor.license.client;

import android.content.Context;

/**
 * Stand-in for the carrier's licence client. The real licence server cannot be reached, so this
 * stand-in refuses every check.
 */
public class LicenseChecker {

	/** The code returned by every check: not licensed (expired). */
	public static final int NOT_LICENSED = 50;

	public LicenseChecker(Context context) {
	}

	public int checkLicense(String appName) {
		return NOT_LICENSED;
	}
}
