/*
 * Produces a device identifier of up to 15 characters and caches it through AppPrefs.
 * computeDeviceHash reuses a stored value; otherwise it pads or trims the telephony device id.
 * When that id is null, it builds the identifier from the Wi-Fi MAC address instead.
 */
package com.pelsavio.safesync.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

public final class DeviceHashUtil {
	
	public static String computeDeviceHash(Context context) {
		// AppPrefs must be initialised before the cached id is read; a stored value of two or more
		// characters skips all device queries.
		AppPrefs.init(context);
		String imeiString = AppPrefs.getPhoneImei();
		if ((imeiString == null) || (imeiString.length() < 2)) {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			Log.d("SafeSync.GetPhoneInfo", "Device Id(IMEI) : " + imei);
			WifiManager wifi = null;
			if (imei == null) {
				// no IMEI available: derive an id from the Wi-Fi MAC address
				wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo info = wifi.getConnectionInfo();
				String macAddress = (info == null) ? null : info.getMacAddress();
				if (macAddress != null) {
					imeiString = imeiFromMacAddress(macAddress);
					AppPrefs.setPhoneImei(imeiString);
				}
			} else {
				imeiString = normalizeImei(imei);
				AppPrefs.setPhoneImei(imeiString);
			}
		}
		// May be null, or the short cached value, when neither a device id nor a MAC address is
		// available.
		return imeiString;
	}
	
	private static String imeiFromMacAddress(String macAddress) {
		String imei = null;
		String s = "";
		String[] tmpItem = null;
		if ((macAddress == null) || (macAddress.equals(""))) {
			return imei;
		}
		if (macAddress.contains(":"))
			tmpItem = macAddress.split(":");	
		else if (macAddress.contains(".")) 
			tmpItem = macAddress.split("\\.");
		if (tmpItem == null) { // can not parse Mac Address
			return imei;
		}

		// Prepends each group, reversing their order: "aa:bb:cc:dd:ee:ff" gives "ffeeddccbbaa",
		// and the suffix below makes it 15 characters, returned unchanged.
		for (int i = 0; i < tmpItem.length; i++) {
			s = tmpItem[i] + s;
		}

		imei = s.trim() + "000";
		StringBuffer stringBuffer = new StringBuffer();

		// Values shorter than 15 are left-padded with zeros; longer ones are cut to 15; exactly 15
		// passes through.
		if (imei.length() < 15) {
			for (int i = 0; i < 15 - imei.length(); i++) {
				stringBuffer.append('0');
			}
			imei = stringBuffer.append(replaceLettersWithZero(imei)).toString();
		} else if (imei.length() >= 16) {
			String str = replaceLettersWithZero(imei);
			imei = str.substring(0, 15);
		}

		Log.d("SafeSync.GetPhoneInfo", "asseble imei : " + imei);

		return imei;
	}
	
	private static String normalizeImei(String imei) {
		String s = imei;
		StringBuffer buffer = new StringBuffer();
		
		if (imei == null || imei.equals("")) {
			s = null;
		} else if (imei.length() < 15) {
			for (int i = 0; i < 15 - imei.length(); i++) {
				buffer.append('0');
			}
			
			Log.d("SafeSync.GetPhoneInfo", "imei = " + imei + " imeiStr = " + buffer);
			s = buffer.append(replaceLettersWithZero(imei)).toString();
		} else if (imei.length() >= 16) {
			Log.d("SafeSync.GetPhoneInfo", "imei = " + imei);
			String str = replaceLettersWithZero(imei);
			s = str.substring(0, 15);
		}
		
		Log.d("SafeSync.GetPhoneInfo", "checkedDeviceID = " + s);
		return s;
	}
	
	/**
	 * Hex letters a–f survive; any other letter in either case becomes '0'.
	 */
	private static String replaceLettersWithZero(String paramString) {
		String s1 = paramString.replaceAll("[g-z]", "0").replaceAll("[G-Z]",
				"0");
		Log.d("SafeSync.GetPhoneInfo", "newImei = " + s1);
		return s1;
	}
}
