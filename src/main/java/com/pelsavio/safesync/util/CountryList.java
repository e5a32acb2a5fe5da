package com.pelsavio.safesync.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The countries offered on the create-account form, read once from the "countries" asset: one
 * "code=Display name" per line. The code is what CreateUser receives as Country.
 */
public final class CountryList {
	public static String[] countryNames = new String[0];
	private static List countries = new ArrayList();
	private static List countryCodes = new ArrayList();
	private static CountryList instance = null;

	private CountryList() {
	}

	/**
	 * Returns null when the asset cannot be read.
	 */
	public static synchronized CountryList getInstance(Context context) {
		if (instance == null) {
			List names = new ArrayList();
			List codes = new ArrayList();
			InputStream input = null;
			try {
				input = context.getAssets().open("countries");
				BufferedReader r = new BufferedReader(new InputStreamReader(input, "utf-8"));
				String line;
				while ((line = r.readLine()) != null) {
					int pos = line.indexOf('=');
					if (pos > 0) {
						codes.add(line.substring(0, pos).trim());
						names.add(line.substring(pos + 1).trim());
					}
				}
			} catch (IOException e) {
				Log.e("SafeSync.CountryList", "cannot read countries: " + e);
				return null;
			} finally {
				try {
					if (input != null)
						input.close();
				} catch (IOException e) {
				}
			}
			countries = names;
			countryCodes = codes;
			countryNames = (String[]) names.toArray(new String[names.size()]);
			instance = new CountryList();
		}
		return instance;
	}

	/**
	 * The display names, in the asset's order.
	 */
	public static List loadCountries() {
		return countries;
	}

	/**
	 * The country code for a display name, or null if it is not in the list.
	 */
	public static String lookupValue(String displayName) {
		int i = countries.indexOf(displayName);
		return (i < 0) ? null : (String) countryCodes.get(i);
	}
}
