/*
 * Keeps link navigation inside the WebView: each URL the page opens loads into the same view, and
 * returning true stops the system from handling it.
 */
package com.pelsavio.safesync.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class SimpleWebViewClient extends WebViewClient {
    private SimpleWebView activity;

    SimpleWebViewClient(SimpleWebView activity) {
        this.activity = activity;
    }

    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
