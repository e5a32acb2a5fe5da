package com.pelsavio.safesync.util;

import java.util.Locale;

/**
 * Turns a Java locale into the "lang-COUNTRY" form the servers take, as the code builds it
 * elsewhere (e.g. "en_US" gives "en-US", "de" gives "de").
 */
public final class LocaleMapper {

	private LocaleMapper() {
	}

	public static String mapLocale(String localeToString) {
		String[] parts = localeToString.split("_");
		if (parts.length > 1 && parts[1].length() > 0) {
			return parts[0] + "-" + parts[1];
		}
		return parts[0];
	}

	/**
	 * The device locale, for Accept-Language.
	 */
	public static String getDeviceLocale() {
		return mapLocale(Locale.getDefault().toString());
	}
}
