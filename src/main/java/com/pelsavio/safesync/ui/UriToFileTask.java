/*
 * Resolves a shared content Uri to a local file path on a background thread, then stores it as the
 * activity's shareUri and moves on to the next screen. doInBackground queries the data and
 * display-name columns, rewrites the old gallery provider authority to the Google one, and for
 * those Uris copies the content through StorageUtil. onPostExecute turns the returned path into a
 * file Uri.
 */
package com.pelsavio.safesync.ui;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.pelsavio.safesync.util.StorageUtil;

import java.io.File;

final class UriToFileTask extends AsyncTask {
    private SafeSync activity;

    UriToFileTask(SafeSync activity) {
        this.activity = activity;
    }

    protected final Object doInBackground(Object... array) {
        Uri uri = (Uri) array[0];
        // A null Uri or any non-content scheme, such as file, yields null, and the activity
        // continues without a new shareUri.
        if (uri != null && "content".equals(uri.getScheme())) {
            String[] projection = new String[]{"_data", "_display_name"};
            Cursor cursor = this.activity.getContentResolver().query(uri, projection, null, null, null);
            // The query above already used the original Uri; the rewrite only affects the prefix
            // test and the copy source below.
            if (uri.toString().startsWith("content://com.android.gallery3d.provider")) {
                uri = Uri.parse(uri.toString().replace("com.android.gallery3d", "com.google.android.gallery3d"));
            }
            if (cursor != null) {
                boolean hasRow = cursor.moveToFirst();
                String filePath = null;
                // Only gallery Uris with a row are copied, with their display name passed to
                // copyUriToFile. Other content Uris return null even when a cursor exists.
                if (hasRow && uri.toString().startsWith("content://com.google.android.gallery3d")) {
                    int nameIndex = cursor.getColumnIndex(projection[1]);
                    // -1 means the cursor has no display-name column, so nothing is copied and
                    // null is returned.
                    if (nameIndex != -1) {
                        filePath = cursor.getString(nameIndex);
                        filePath = StorageUtil.copyUriToFile(this.activity, filePath, uri);
                    }
                }
                cursor.close();
                return filePath;
            }
        }
        return null;
    }

    protected final void onPostExecute(Object object) {
        String path = (String) object;
        if (path != null) {
            File file = new File(path);
            this.activity.shareUri = Uri.fromFile(file);
        }
        // launchNextScreen runs even when no path came back; shareUri is then left unchanged.
        this.activity.launchNextScreen();
    }
}
