/*
 * Finishes the image browser when the dialog button it is attached to is pressed, whatever the
 * button index.
 */
package com.pelsavio.safesync.ui;

import android.content.DialogInterface;

final class ImageBrowserExitClickListener implements DialogInterface.OnClickListener {
    private ImageBrowser imageBrowser;

    ImageBrowserExitClickListener(ImageBrowser imageBrowser) {
        this.imageBrowser = imageBrowser;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.imageBrowser.finish();
    }
}
