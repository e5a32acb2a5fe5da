/*
 * Activity that shows a web page described entirely by its start intent: the "layout" and "id"
 * extras pick the content view and the WebView, and the "url" extra is loaded on each onStart.
 */
package com.pelsavio.safesync.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class SimpleWebView extends Activity {
	private WebView webView;
	private Intent intent;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		intent = getIntent();
		// The layout and view ids come only from the intent; each falls back to -1 when its extra
		// is missing.
		setContentView(intent.getIntExtra("layout", -1));

		webView = (WebView) findViewById(intent.getIntExtra("id", -1));
		webView.setWebViewClient(new SimpleWebViewClient(this));

		WebSettings webSettings;
		webSettings = webView.getSettings();
		// JavaScript and zoom are enabled for every page loaded here.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the WebView history first and finishes the activity only when no history is
		// left.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack() == true) {
				webView.goBack();
				return true;
			} else {
				// After finish the method still returns false, so default key handling also sees
				// the back press.
				finish();
			}
		}

		return false;
	}

	public void onStart() {
		super.onStart();
		// Loading here reloads the url each time the activity becomes visible again.
		webView.loadUrl(intent.getStringExtra("url"));
	}
}
