package com.pelsavio.safesync.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * External storage checks and the app's temp folder. Temp files live in ".safesync4tmp" on the SD
 * card, or in the app's private files dir when no card is mounted; UploadCommand deletes both
 * kinds after upload.
 */
public final class StorageUtil {

	private StorageUtil() {
	}

	/**
	 * Free bytes on external storage.
	 */
	public static long getAvailableSpace() {
		StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
	}

	public static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * The temp folder, created if missing, always ending with "/".
	 */
	public static String getStoragePath(Context context) {
		File dir;
		if (isExternalStorageMounted()) {
			dir = new File(Environment.getExternalStorageDirectory(), ".safesync4tmp");
		} else {
			dir = context.getFilesDir();
		}
		dir.mkdirs();
		return dir.getAbsolutePath() + "/";
	}

	/**
	 * Copies the content behind uri into the temp folder as displayName; returns its path, or null
	 * when the copy fails.
	 */
	public static String copyUriToFile(Context context, String displayName, Uri uri) {
		File file = new File(getStoragePath(context) + displayName);
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			Log.e("SafeSync.StorageUtil", "copy " + uri + " failed: " + e);
			return null;
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
			}
		}
	}
}
