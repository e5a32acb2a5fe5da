package com.pelsavio.safesync.ui;

import android.content.DialogInterface;
import android.os.Message;
import android.util.Log;

final class ImageBrowserSecondDismissListener implements DialogInterface.OnDismissListener {
    private ImageBrowser browser;

    ImageBrowserSecondDismissListener(ImageBrowser browser) {
        this.browser = browser;
    }

    public final void onDismiss(DialogInterface dialog) {
        // If secondDismissHandled is unset, the dismiss is posted to ImageBrowser.handler as
        // message 110 instead of being handled here. Otherwise, the flag is reset.
        Log.d("SafeSync.UI.ImageBrowser", "onDismiss_2:" + ImageBrowser.secondDismissHandled);
        if (!ImageBrowser.secondDismissHandled) {
            Message msg = ImageBrowser.handler.obtainMessage();
            msg.what = 110;
            ImageBrowser.handler.sendMessage(msg);
            return;
        }
        ImageBrowser.resetSecondDialog();
    }
}
