/*
 * Forwards each message on the browser's handler to ImageBrowser.dispatchMessage, after the base
 * Handler's handleMessage, which does nothing.
 */
package com.pelsavio.safesync.ui;

import android.os.Handler;
import android.os.Message;

final class ImageBrowserHandler extends Handler {
    private ImageBrowser browser;

    ImageBrowserHandler(ImageBrowser browser) {
        this.browser = browser;
    }

    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        ImageBrowser.dispatchMessage(this.browser, msg);
    }
}
