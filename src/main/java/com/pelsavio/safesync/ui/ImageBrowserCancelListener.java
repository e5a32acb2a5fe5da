/*
 * Finishes the image browser when the dialog it is attached to is cancelled, for example with the
 * back key.
 */
package com.pelsavio.safesync.ui;

import android.content.DialogInterface;

final class ImageBrowserCancelListener implements DialogInterface.OnCancelListener {
    private ImageBrowser imageBrowser;

    ImageBrowserCancelListener(ImageBrowser imageBrowser) {
        this.imageBrowser = imageBrowser;
    }

    public final void onCancel(DialogInterface dialog) {
        this.imageBrowser.finish();
    }
}
