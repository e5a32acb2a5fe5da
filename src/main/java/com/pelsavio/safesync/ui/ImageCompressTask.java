/*
 * AsyncTask that re-encodes a chosen image into a "tmp_" copy and carries its EXIF orientation
 * across, then hands control back to Main on the UI thread. doInBackground fills
 * Main.selectedFileName and Main.tempFilePath. onPostExecute runs after it and reads them, then
 * either replaces the original with the copy or reports an error, as Main.replaceOriginal says. If
 * the bitmap cannot be loaded, message 127 goes to Main's handler from the background thread,
 * before onPostExecute.
 */
package com.pelsavio.safesync.ui;

import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;

import com.pelsavio.safesync.util.StorageUtil;

import java.io.File;
import java.io.IOException;

/**
 * Background task that writes a copy of an image under the app's storage path. The result is
 * always null; the outcome is read from fields on Main.
 */
final class ImageCompressTask extends AsyncTask {
    private Main mainActivity;

    ImageCompressTask(Main main) {
        this.mainActivity = main;
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        // Only the first element is used by createTempImage; any others are ignored.
        return createTempImage((String[]) objects);
    }

    @Override
    protected final void onPostExecute(Object object) {
        // The decision depends only on mainActivity.replaceOriginal. When it is false, the temp
        // copy is deleted rather than kept.
        this.mainActivity.dismissProgress();
        if (this.mainActivity.replaceOriginal) {
            // finishCompressing runs before replaceFile; both are static on Main and get the
            // activity.
            Main.finishCompressing(this.mainActivity);
            Main.replaceFile(this.mainActivity, this.mainActivity.tempFilePath);
            return;
        }
        Main.showCompressError(this.mainActivity);
        new File(this.mainActivity.tempFilePath).delete();
    }

    // Writes the image to a temp file and carries the EXIF orientation over to it.
    private Void createTempImage(String... paths) {
        File file = new File(paths[0]);
        // If the source is missing, no work is done and tempFilePath keeps its earlier value,
        // which onPostExecute then uses.
        if (file.exists()) {
            // This field is written on the background thread. AsyncTask runs onPostExecute after
            // doInBackground returns, so Main can read it there.
            this.mainActivity.selectedFileName = file.getName();
            // The storage path is concatenated directly, so it must end with a separator. For
            // example, "photo.jpg" becomes the storage path plus "tmp_photo.jpg".
            this.mainActivity.tempFilePath = StorageUtil.getStoragePath(this.mainActivity) + "tmp_" + file.getName();
            ExifInterface exifInterface = null;
            try {
                // A failed read leaves exifInterface null, and orientation then stays -1.
                exifInterface = new ExifInterface(paths[0]);
            } catch (IOException e) {
                Log.e("SafeSync.UI.Main", "" + e);
            }
            // -1 means no orientation was read. It stays -1 if the EXIF read fails or the tag is
            // absent, and then nothing is written to the copy.
            int orientation = -1;
            if (exifInterface != null) {
                // The tag is read from the source before the bitmap is loaded, so it is known even
                // though the saved copy lacks it.
                orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            }
            // A null bitmap selects the 127 branch below.
            Bitmap bitmap = Main.loadBitmap(this.mainActivity, paths[0]);
            if (bitmap != null) {
                try {
                    // Both catch blocks only log, so a failed save still goes on to the EXIF step.
                    this.mainActivity.saveBitmap(bitmap, this.mainActivity.tempFilePath);
                } catch (IOException e) {
                    Log.e("SafeSync.UI.Main", "" + e);
                } catch (Exception e) {
                    Log.e("SafeSync.UI.Main", "" + e);
                }
                // The temp file is reopened because a saved bitmap does not carry the source's
                // EXIF tags.
                try {
                    exifInterface = new ExifInterface(this.mainActivity.tempFilePath);
                } catch (IOException e) {
                    Log.e("SafeSync.UI.Main", "" + e);
                }
                // The orientation is written only when an ExifInterface exists and a value was
                // read; otherwise the copy keeps whatever saveBitmap produced.
                if (!(exifInterface == null || orientation == -1)) {
                    exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, "" + orientation);
                    try {
                        exifInterface.saveAttributes();
                    } catch (IOException e) {
                        Log.e("SafeSync.UI.Main", "save file para error");
                    }
                }
            } else {
                // If the bitmap cannot be loaded, message 127 goes to the activity's handler and
                // no copy is written.
                Message msg = this.mainActivity.handler.obtainMessage();
                // The message carries only its code, with no object or arguments.
                msg.what = 127;
                this.mainActivity.handler.sendMessage(msg);
            }
        }
        return null;
    }

}
