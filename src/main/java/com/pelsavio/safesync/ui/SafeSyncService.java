/*
 * Background service that, in carrier mode, starts a VCastCheckThread on each start that has a
 * ready session and an intent. updateLicense saves a changed license locally and sends SetLicense
 * through DataManager when it differs from the stored TERRA status. When dailyCheck is set,
 * updateLicense then also fetches the license. handleLicenseResult turns status and license codes
 * into test-mode toasts and, for an expired license, into a message to the static result handler.
 * The dailyCheck and bootCheck flags come from the start intent, and startCheckThread sets
 * bootCheck again.
 */
package com.pelsavio.safesync.ui;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.pelsavio.safesync.task.DataManager;
import com.pelsavio.safesync.util.AppConfig;
import com.pelsavio.safesync.util.AppPrefs;
import com.pelsavio.safesync.util.DeviceHashUtil;
import com.vendor.license.client.LicenseChecker;

public class SafeSyncService extends Service {
	protected LicenseChecker checker = null;
	boolean dailyCheck = false;
	boolean bootCheck = false;
	Handler messageHandler = new VLicenseHandler(this);
	Handler licenseCallback = new LicenseResultHandler(this);

	/**
	 * Static, so one handler is shared by every instance; setResultHandler sets it and
	 * handleLicenseResult reads it only for the expired case.
	 */
	static Handler resultHandler = null;

	/**
	 * Last license value passed to updateLicense.
	 */
	int license;

	public static void setResultHandler(Handler handler) {
		resultHandler = handler;
	}

	void updateLicense(int newLicense, int currentLicense) {
		// The local status is written only when the value changed.
		if (newLicense != currentLicense) {
			AppPrefs.setVcastLicenseStatus(newLicense);
		}
		// The value being sent is the one LicenseResultHandler stores once SetLicense succeeds.
		license = newLicense;
		// Compares against the stored TERRA status, not currentLicense, so a value already saved
		// locally is still sent when the server-side copy differs.
		if (AppPrefs.getTerraLicenseStatus() != newLicense) {
			Log.d("SafeSync.SafeSyncService", "SetLicense to: " + newLicense);
			String hash = DeviceHashUtil.computeDeviceHash(this);
			DataManager.getInstance().requestSetLicense(
					AppPrefs.getAccountId(), AppPrefs.getAuthKey(),
					String.valueOf(newLicense), hash, licenseCallback);
		}
		// During a daily check the license is fetched afterwards whether or not SetLicense was
		// sent.
		if (dailyCheck) {
			getLicense();
		}
	}

	void handleLicenseResult(String status, String licenseCode) {
		// Status "0" means success, and only then is licenseCode inspected; status and licenseCode
		// must be non-null here.
		if (status.equals("0")) {
			if (licenseCode.equals("95000513")) {
				showResult("License is expired");
				if (resultHandler != null) {
					Message message = resultHandler.obtainMessage();
					// The message's what field carries the same numeric code as the string
					// compared above.
					message.what = 95000513;
					resultHandler.sendMessage(message);
				}
			} else if (licenseCode.equals("95000515")) {
				showResult("no License");
			} else if (licenseCode.equals("0")) {
				showResult("License normal");
			}
		} else {
			// a non-zero status is an error code with its own message
			int messageId = Login.errorToStringRes(Integer.parseInt(status));
			// Integer.parseInt throws on a non-numeric status; only a positive resource id
			// produces a toast.
			if (messageId > 0) {
				showResult(getString(messageId));
			}
		}
	}

	private void showResult(String msg) {
		// Results are shown only in carrier test mode and are dropped otherwise.
		if (AppConfig.carrierTestMode) {
			Toast.makeText(this, "Result from TERRA:" + msg,
					android.widget.Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Runs the check again after a failed SetLicense or GetLicense, with the boot wait.
	 */
	void startCheckThread(String reason) {
		Log.d("SafeSync.SafeSyncService", "check again: " + reason);
		// bootCheck is set before start so the new thread reads it as true, and it stays true
		// afterwards.
		bootCheck = true;
		new VCastCheckThread(this).start();
	}

	/**
	 * Requests the license for the current account with this device's hash, with the answer going
	 * to licenseCallback.
	 */
	final void getLicense() {
		Log.d("SafeSync.SafeSyncService", "GetLicense");
		String hash = DeviceHashUtil.computeDeviceHash(this);
		DataManager.getInstance().requestTaskWithHandler(
				AppPrefs.getAccountId(), AppPrefs.getAuthKey(), hash,
				licenseCallback);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so clients cannot bind to this service.
		return null;
	}

	public void onCreate() {
		super.onCreate();
		// Preferences and product config are loaded first, because onStartCommand and the license
		// methods read AppPrefs and AppConfig.
		AppPrefs.init(this);
		AppConfig.loadProductConfig(this);
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		// Outside carrier mode a start does nothing except stay sticky.
		if (AppConfig.carrierMode) {
			// Without a ready session (or an intent, after a restart) no check thread starts.
			if (SafeSync.isSessionReady() == false || intent == null)
				return START_STICKY;

			// Both flags default to false when the extras are absent.
			dailyCheck = intent.getBooleanExtra("license_daily_check", false);
			bootCheck = intent.getBooleanExtra("license_boot_check", false);

			// A fresh checker is created on each start that gets this far.
			checker = new LicenseChecker(this);
			VCastCheckThread thread = new VCastCheckThread(this);
			thread.start();
		}
		// START_STICKY asks the system to recreate the service if it is killed.
		return START_STICKY;
	}
}
