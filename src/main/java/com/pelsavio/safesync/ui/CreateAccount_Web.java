/*
 * Runs web-based sign-up. It derives a device hash and builds a query URL from resource-defined
 * parameter names and values plus the mapped locale, the encoded device model and the app version.
 * The URL is loaded in a JavaScript-enabled WebView, and a timeout timer and an indeterminate
 * progress dialog start with the load. cancelTimeout and the static dismissProgress close these,
 * and onDestroy stops the timer. The activity finishes at once when no device hash is available.
 */
package com.pelsavio.safesync.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.hgc.homecloud.R;
import com.pelsavio.safesync.api.ServerConfig;
import com.pelsavio.safesync.util.DeviceHashUtil;
import com.pelsavio.safesync.util.LocaleMapper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CreateAccount_Web extends Activity {

	ProgressDialog progressDialog;

	private CountDownTimer timeoutTimer=null;
	
	/**
	 * Exceptions are swallowed, which also covers a null timer when onCreate returned before
	 * starting it.
	 */
	final void cancelTimeout() {
		try {
			timeoutTimer.cancel();
		} catch (Exception e) {
		}
	}

	/**
	 * Does nothing when no dialog is showing, and clears the field only after dismiss returns
	 * normally.
	 */
	static void dismissProgress(CreateAccount_Web web) {
		if (web.progressDialog != null && web.progressDialog.isShowing()) {
			try {
				web.progressDialog.dismiss();
				web.progressDialog = null;
			} catch (Exception e) {
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.create_account_web);
		String guid = DeviceHashUtil.computeDeviceHash(getApplicationContext());
		if (guid == null) {
			Log.e("CreateAccount_Web", "can not get guid");
			finish();
			return;
		}

		// The full locale string, for example en_US, is mapped to the locale code sent to the
		// server.
		String grLang = LocaleMapper.mapLocale(getResources().getConfiguration().locale.toString());
		String model = Build.MODEL;

		WebView webView = (WebView) findViewById(R.id.browser);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// The holder is exposed to page scripts under the name CallbackObj, which works only
		// because JavaScript is enabled just above.
		webView.addJavascriptInterface(new CreateAccountWebHolder(this), "CallbackObj");
		webView.setWebViewClient(new CreateAccountWebViewClient(this));

		Log.d("CreateAccount_Web", "model:" + model);
		String encodedModel = null;
		try {
			// Encoding turns a model such as Pixel 7 into Pixel+7; if it throws, the raw model
			// goes into the URL instead.
			encodedModel = URLEncoder.encode(model, "utf-8");
			Log.d("CreateAccount_Web", "encode model:" + encodedModel);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// The timer starts before loadUrl, so the timeout covers the whole page load.
		timeoutTimer = new CreateAccountTimeoutTimer(this).start();
		// The URL is the base address plus /TERRA/MOSA? followed by name and value resources
		// joined with no separators added here.
		String url = ServerConfig.grUrl + "/TERRA/MOSA?" + getString(R.string.url_parameter_SN) + getString(R.string.url_parameter_SN_value)
				+ getString(R.string.url_parameter_PID) + getString(R.string.url_parameter_PID_value)
				+ getString(R.string.url_parameter_LOCALE) + grLang
				+ getString(R.string.url_parameter_VID) + getString(R.string.url_parameter_VID_value)
				+ getString(R.string.url_parameter_UID) + guid
				+ getString(R.string.url_parameter_MODEL) + (encodedModel != null ? encodedModel : model)
				+ getString(R.string.url_parameter_APPVER) + "1.6.0.1128";
		Log.d("CreateAccount_Web", "url:" + url);
		webView.loadUrl(url);

		// Back cancels the dialog and runs the cancel listener; outside touches do not.
		progressDialog = new ProgressDialog(CreateAccount_Web.this);
		progressDialog.setMessage(getResources().getString(R.string.loading));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnCancelListener(new CreateAccountCancelListener(this));
		try{
			progressDialog.show();
		}catch(Exception e){
			
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the timer so it cannot fire after the activity is destroyed.
		cancelTimeout();
	}
}
