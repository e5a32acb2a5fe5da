/*
 * Turns byte counts and ratios into locale-formatted display strings, with unit names taken from
 * string resources.
 */
package com.pelsavio.safesync.util;

import android.content.Context;

import com.hgc.homecloud.R;

import java.text.NumberFormat;
import java.util.Locale;

public final class SizeFormatter {
	
	private static int[] unitNameIds = {
		R.string.unit_B, R.string.unit_KB, R.string.unit_MB, R.string.unit_GB, R.string.unit_TB, R.string.unit_PB, R.string.unit_EB
	};

	public static String formatPercent(long numerator, long denominator) {
		NumberFormat percentFormat = NumberFormat.getPercentInstance(Locale.getDefault());
		percentFormat.setMinimumFractionDigits(2);
		// Division is done in double, e.g. 1 of 8 gives "12.50%" in an English locale; a zero
		// denominator yields infinity or NaN text rather than an exception.
		return percentFormat.format((numerator * 1.0)/ denominator);
	}
	
	public static String formatFileSize(Context context, long size) {
		String hrSize;
		if (size < 1024L)
			hrSize = size + " " + context.getString(unitNameIds[0]);
		else {
			// The floor of log base 1024 picks the unit: 1536 gives index 1 and "1.50" with the KB
			// name, and the largest long still lands on index 6.
			int unitIndex = (int) (Math.log(size) / Math.log(1024.0));
			hrSize = String.format("%.2f %s", 
			        Double.valueOf(size / Math.pow(1024.0, unitIndex)), 
			        context.getString(unitNameIds[unitIndex]));
		}
		return hrSize;
	}

}
