/*
 * Reacts to a dismiss of the first dialog using ImageBrowser's static firstDismissHandled flag,
 * which all instances share. While the flag is unset the browser is restored; once it is set, the
 * dismiss only resets that dialog.
 */
package com.pelsavio.safesync.ui;

import android.content.DialogInterface;
import android.util.Log;

final class ImageBrowserFirstDismissListener implements DialogInterface.OnDismissListener {
    private ImageBrowser browser;

    ImageBrowserFirstDismissListener(ImageBrowser browser) {
        this.browser = browser;
    }

    public final void onDismiss(DialogInterface dialog) {
        Log.d("SafeSync.UI.ImageBrowser", "onDismiss_1:" + ImageBrowser.firstDismissHandled);
        if (!ImageBrowser.firstDismissHandled) {
            ImageBrowser.restoreBrowser(this.browser);
        } else {
            ImageBrowser.resetFirstDialog();
        }
    }
}
