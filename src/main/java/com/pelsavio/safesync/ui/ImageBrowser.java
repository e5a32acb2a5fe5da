/*
 * Full-screen image viewer driven by DataManager job messages. loadImage starts a download for the
 * uri at index and shows a loading dialog. The handler then receives 1005, which swaps in a
 * progress dialog, then 5 for progress and 6 when the file is ready. showImage decodes the file,
 * sampled down and turned by its EXIF orientation, into ZoomImageView. downloadJob ties replies to
 * the current load, so results for an image left by a fling are ignored. The static dismiss flags
 * decide whether closing the progress dialog posts 110 to show the image.
 */
package com.pelsavio.safesync.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.hgc.homecloud.R;
import com.pelsavio.safesync.api.FileInfo2;
import com.pelsavio.safesync.task.DataManager;
import com.pelsavio.safesync.task.JobPayload;
import com.pelsavio.safesync.task.LocalFileInfo;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Full-screen viewer of one cloud image at a time. The intent carries the node uris ("uris") and
 * the start index ("index"). A fling at the image's edge shows the next or previous image;
 * ZoomImageView does the pinch zoom and drag.
 */
public class ImageBrowser extends Activity {

    private static final int DIALOG_LOADING = 1;
    private static final int DIALOG_PROGRESS = 2;
    private static final int DIALOG_ERROR = 3;
    /** Longest decoded side; larger photos are sampled down. */
    private static final int MAX_SIDE = 2048;

    /**
     * Shared statically. Each onCreate replaces it and registers it with DataManager, so the
     * newest browser receives the job messages.
     */
    static Handler handler = null;
    /** Set when code closes the dialog, so its dismiss listener only resets the flag. */
    static boolean firstDismissHandled = false;
    /**
     * Flag for the progress dialog. dispatchMessage clears it before closing on success and sets
     * it on failure, so the listener can tell the two apart.
     */
    static boolean secondDismissHandled = false;

    /**
     * loadImage sets it false; showImage and restoreBrowser set it true.
     */
    boolean flingEnabled = false;
    ZoomImageView imageView;
    private GestureDetector gestureDetector;
    private ProgressDialog progressDialog;
    /**
     * Uri strings from the intent. flipImage only moves index within the list's bounds, but the
     * start index from the intent is used as given.
     */
    private ArrayList uris;
    private int index;
    /**
     * Name of the current download job; replies with any other name are dropped. After
     * restoreBrowser it is null, and then every job reply fails the name check.
     */
    private String downloadJob = null;
    /**
     * Set by message 6 and read by showImage.
     */
    private String imagePath = null;
    /**
     * These flags keep dismissDialog from being called for a dialog that is not showing, which
     * Activity rejects.
     */
    private boolean loadingShown = false;
    private boolean progressShown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        imageView = new ZoomImageView(this);
        setContentView(imageView);
        gestureDetector = new GestureDetector(this, new ImageBrowserFlingListener(this));
        handler = new ImageBrowserHandler(this);
        // The handler is registered before loadImage, so the first download's replies reach it.
        DataManager.setHandler(handler);
        uris = getIntent().getStringArrayListExtra("uris");
        // Defaults to 0 when the extra is missing.
        index = getIntent().getIntExtra("index", 0);
        loadImage();
    }

    @Override
    protected void onDestroy() {
        // Both flags are set first, so dismissals during teardown count as already handled.
        // Cancelling the job stops further replies for this activity.
        firstDismissHandled = true;
        secondDismissHandled = true;
        DataManager.cancelTask(downloadJob);
        imageView.clearImage();
        super.onDestroy();
    }

    /** ZoomImageView consumes every touch, so the fling detector is fed before it. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /** Downloads the image at index; the result comes back as 1005, 5 and 6. */
    private void loadImage() {
        flingEnabled = false;
        imagePath = null;
        FileInfo2 node = new FileInfo2();
        node.setUri((String) uris.get(index));
        node.setFileType("image");
        // The flag is set before showDialog, so closeLoading works even if a reply arrives at
        // once.
        loadingShown = true;
        showDialog(DIALOG_LOADING);
        // The new job name replaces the old one, and replies for the image left behind stop
        // matching.
        downloadJob = DataManager.getInstance().downloadImage(node, true, true);
    }

    private void closeLoading() {
        if (loadingShown) {
            loadingShown = false;
            // Set before dismissDialog, so the listener, whenever it runs, sees a close made by
            // code and not a cancel.
            firstDismissHandled = true;
            dismissDialog(DIALOG_LOADING);
        }
    }

    private void closeProgress() {
        // Unlike closeLoading, this leaves secondDismissHandled alone. Callers set that flag first
        // to choose what the listener does.
        if (progressShown) {
            progressShown = false;
            dismissDialog(DIALOG_PROGRESS);
        }
    }

    /** Decodes the downloaded file, turned as its EXIF orientation says. */
    private void showImage() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        options.inSampleSize = 1;
        // The sample size doubles until the longer side fits. For a 5000x3000 photo, 5000/1 and
        // 5000/2=2500 exceed 2048, while 5000/4=1250 does not, so inSampleSize ends at 4.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE)
            options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        // Only the three rotation orientations change degrees; every other value leaves it at 0.
        int degrees = 0;
        try {
            int orientation = new ExifInterface(imagePath).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
                degrees = 90;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
                degrees = 180;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
                degrees = 270;
        } catch (IOException e) {
            // An unreadable EXIF block leaves degrees at 0, and the image is shown unturned.
            Log.e("SafeSync.UI.ImageBrowser", e.toString());
        }
        imageView.setImage(bitmap, degrees);
        // Flinging is allowed only once the bitmap is in place.
        flingEnabled = true;
    }

    /**
     * Routes one handler message. 110 skips the job check because the dialog listener posts it,
     * not a job. Every other message must carry a JobPayload from the current downloadJob.
     */
    static void dispatchMessage(ImageBrowser browser, Message msg) {
        if (msg.what == 110) {
            browser.showImage();
            return;
        }
        JobPayload payload = (JobPayload) msg.obj;
        // Results of a download that was left for another image are dropped.
        if (payload == null || !payload.getName().equals(browser.downloadJob))
            return;
        switch (msg.what) {
        case 1005:
            browser.closeLoading();
            // progressShown is raised before showDialog, so the later 5 and 6 messages find it
            // set.
            browser.progressShown = true;
            browser.showDialog(DIALOG_PROGRESS);
            // showDialog calls onCreateDialog the first time, and that assigns progressDialog, so
            // it is non-null here.
            browser.progressDialog.setProgress(0);
            break;
        case 5:
            // The payload's Integer goes straight to the bar, whose default maximum is 100.
            browser.progressDialog.setProgress(((Integer) payload.getData()).intValue());
            break;
        case 6:
            // The payload is a LocalFileInfo whose path is the downloaded file.
            browser.imagePath = ((LocalFileInfo) payload.getData()).getPath();
            browser.closeLoading();
            if (browser.progressShown) {
                // Its dismiss listener posts 110, which shows the image.
                secondDismissHandled = false;
                // Clearing the flag first lets this close post 110.
                browser.closeProgress();
            } else {
                // With no progress dialog there is no dismissal to wait for, so the image is shown
                // at once.
                browser.showImage();
            }
            break;
        case 8:
            // cancelled
            break;
        default:
            // 7, 10007, 10009, 10020, 19, 51, 10001...: the image could not be loaded.
            browser.closeLoading();
            // Marking the close as handled keeps the progress listener from posting 110 for a
            // failed load.
            secondDismissHandled = true;
            browser.closeProgress();
            browser.showDialog(DIALOG_ERROR);
        }
    }

    /** next: the image after this one; otherwise the one before. Nothing past either end. */
    static void flipImage(ImageBrowser browser, boolean next) {
        // For example, index 0 with next false gives -1, which fails the bounds check and keeps
        // the current image.
        int i = next ? browser.index + 1 : browser.index - 1;
        if (i >= 0 && i < browser.uris.size()) {
            browser.index = i;
            browser.loadImage();
        }
    }

    /** The loading dialog was cancelled: stop the download and keep the image shown. */
    static void restoreBrowser(ImageBrowser browser) {
        browser.loadingShown = false;
        // cancelTask gets the job name before it is cleared.
        DataManager.cancelTask(browser.downloadJob);
        browser.downloadJob = null;
        browser.flingEnabled = true;
    }

    static void resetFirstDialog() {
        firstDismissHandled = false;
    }

    static void resetSecondDialog() {
        secondDismissHandled = false;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // showDialog calls this once per id and caches the dialog, so listeners and settings are
        // applied only at first creation.
        switch (id) {
        case DIALOG_LOADING: {
            ProgressDialog loading = new ProgressDialog(this);
            loading.setMessage(getString(R.string.loading));
            loading.setOnDismissListener(new ImageBrowserFirstDismissListener(this));
            return loading;
        }
        case DIALOG_PROGRESS:
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage(getString(R.string.downloading));
            // Not cancelable, so the progress dialog closes only from code.
            progressDialog.setCancelable(false);
            progressDialog.setOnDismissListener(new ImageBrowserSecondDismissListener(this));
            return progressDialog;
        case DIALOG_ERROR:
            // The error dialog is cached like the others, so the same instance is reused for every
            // failure.
            return new AlertDialog.Builder(this).setMessage(R.string.image_load_failed)
                    .setPositiveButton(R.string.ok, new ImageBrowserExitClickListener(this))
                    .setOnCancelListener(new ImageBrowserCancelListener(this)).create();
        }
        return null;
    }
}
