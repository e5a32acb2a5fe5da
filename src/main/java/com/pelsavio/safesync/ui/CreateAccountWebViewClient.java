/*
 * Ends the account-creation page's loading state. A finished page cancels the timeout and
 * dismisses the progress dialog. A load error does the same, then broadcasts the network-error
 * intent and finishes the activity.
 */
package com.pelsavio.safesync.ui;

import android.content.Intent;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class CreateAccountWebViewClient extends WebViewClient {
    private CreateAccount_Web web;

    CreateAccountWebViewClient(CreateAccount_Web web) {
        this.web = web;
    }

    public final void onPageFinished(WebView view, String url) {
        this.web.cancelTimeout();
        CreateAccount_Web.dismissProgress(this.web);
    }

    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Log.d("CreateAccount_Web", "onReceivedError:" + errorCode + " ,description:" + description);
        this.web.cancelTimeout();
        CreateAccount_Web.dismissProgress(this.web);
        // Uses the same action string and package category as the timeout path, so receivers get
        // one error signal whichever way loading fails.
        this.web.sendBroadcast(new Intent("com.safesync.createaccount.net.error").addCategory(this.web.getPackageName()));
        this.web.finish();
    }
}
