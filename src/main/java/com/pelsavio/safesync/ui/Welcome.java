/*
 * Entry screen that offers sign-in and new-account buttons, and it sets the visibility of the
 * new-user button and the logo from the locale and the product config. In carrier mode it
 * registers CreateAccountReceiver for the create-account broadcasts and unregisters it in
 * onDestroy. It also holds helpers for toasts, a cancelable progress dialog, recording the login
 * and starting MainTab. Dialog 100 shows the license agreement with accept and decline listeners.
 * The static active flag is true from onCreate until onDestroy.
 */
package com.pelsavio.safesync.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hgc.homecloud.R;
import com.pelsavio.safesync.util.AppConfig;
import com.pelsavio.safesync.util.AppPrefs;
import com.pelsavio.safesync.util.HttpManager;

import java.util.Locale;

public class Welcome extends Activity {
	public static boolean active = false;
	private Button enterButton;
	private Button newUserButton;
	private ImageView logoView;
	private View eulaView;
	private TextView eulaLinkView;
	/**
	 * Created afresh by showProgressDialog and set to null after a dismiss that succeeds.
	 */
	ProgressDialog progressDialog;
	/**
	 * Set from AppConfig.carrierMode in onCreate. onDestroy unregisters the receiver only when it is
	 * true.
	 */
	boolean receiverRegistered = false;

	private View.OnClickListener buttonClickListener = new WelcomeClickListener(this);

	Handler handler = new WelcomeHandler(this);

	String pendingRequestId = null;

	private BroadcastReceiver receiver = new CreateAccountReceiver(this);

	/**
	 * Inflates the layout and binds every view again, so it can run after a configuration change;
	 * both button texts pass through replaceProductName.
	 */
	private void setupViews() {
		setContentView(R.layout.welcome);
		enterButton = (Button) findViewById(R.id.enter);
		newUserButton = (Button) findViewById(R.id.create_newer);
		logoView = (ImageView) findViewById(R.id.logo);

		enterButton.setOnClickListener(buttonClickListener);
		newUserButton.setOnClickListener(buttonClickListener);
		
		enterButton.setText(AppConfig.replaceProductName(getString(R.string.olduser)));
		newUserButton.setText(AppConfig.replaceProductName(getString(R.string.newuser)));
		
		// Visibility is recomputed because freshly inflated views start with the layout's
		// defaults.
		updateButtonVisibility();

	}

	/**
	 * The message string goes through replaceProductName before it is shown.
	 */
	void showToast(int resId) {
		Toast.makeText(getApplicationContext(),
				AppConfig.replaceProductName(getString(resId)),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Hides or shows the new-user button and the logo from the locale and product config.
	 */
	private void updateButtonVisibility() {
		boolean isJp = false;
		Locale defaultLocale = Locale.getDefault();
		// Builds a language-country tag such as "ja-JP"; a device set to Japanese with no country
		// gives "ja-", which does not match.
		String localeName = defaultLocale.getLanguage() + "-"
				+ defaultLocale.getCountry();

		if (localeName.equalsIgnoreCase("ja-JP") == true)
			isJp = true;

		// The new-user button shows only if account creation is allowed, the locale is not ja-JP,
		// and the product is not the private backup product.
		if (AppConfig.canCreateAccount == true && isJp == false
				&& AppConfig.productName.equals(AppConfig.privateBackupName) == false)
			newUserButton.setVisibility(View.VISIBLE);
		else
			newUserButton.setVisibility(View.GONE);

		// The logo shows only for the private backup product name.
		if (AppConfig.productName.equals(AppConfig.privateBackupName) == true)
			logoView.setVisibility(View.VISIBLE);
		else
			logoView.setVisibility(View.GONE);
	}

	/**
	 * Marks the login in AppPrefs, then resets HttpManager.
	 */
	void saveLoginState() {
		AppPrefs.setLoggedIn(true);
		HttpManager.reset();
	}

	void dismissProgressDialog() {
		// Only a dialog that is showing gets dismissed; if dismiss throws, the exception is
		// swallowed and progressDialog stays set.
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
				progressDialog = null;
			} catch (Exception e) {
			}
		}
	}

	void startMainTab() {
		// The static flags are set before startActivity, so they are in place when MainTab starts.
		Main.needRefresh = true;
		Main.fromWelcome = true;
		Intent intent = new Intent(this, MainTab.class);
		intent.putExtra("dir", AppPrefs.getUserHome());
		intent.putExtra("start_by_share", false);
		startActivity(intent);
	}

	void showProgressDialog() {
		// Each call creates a new dialog and replaces the reference, so a dialog already showing
		// can no longer be reached through progressDialog.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.setIndeterminate(true);
		// Back cancels it and runs WelcomeCancelListener, but a touch outside the dialog does not.
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnCancelListener(new WelcomeCancelListener(this));
		// If show throws, the exception is ignored and the dialog object stays in place.
		try {
			progressDialog.show();
		} catch (Exception e) {
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Earlier view references are replaced by the newly inflated ones.
		setupViews();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.receiverRegistered = AppConfig.carrierMode;
		// requestWindowFeature must come before setContentView, which setupViews calls next.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setupViews();
		active = true;
		HttpManager.init(getApplicationContext());
		if (this.receiverRegistered) {
			// The senders add the package name as category, so the filter must carry it too.
			IntentFilter filter = new IntentFilter("com.safesync.createaccount");
			// The create-account action and its network-error action both reach the same receiver.
			filter.addAction("com.safesync.createaccount.net.error");
			filter.addCategory(getPackageName());
			registerReceiver(receiver, filter);
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		AlertDialog.Builder builder;
		LayoutInflater inflater = LayoutInflater.from(this);

		switch (id) {
		case 100:
			// Inflated with a null parent, since the AlertDialog hosts the view.
			eulaView = inflater.inflate(R.layout.eula_dialog, null);
			eulaLinkView = (TextView) eulaView.findViewById(R.id.eula_link);
			// The link text gets the product name and URL placeholders replaced, then is parsed as
			// HTML, and LinkMovementMethod makes its links tappable.
			String eulaLink = getString(R.string.accept_eula_link);
			eulaLink = AppConfig.replaceProductName(eulaLink);
			eulaLink = AppConfig.replaceUrlPlaceholders(eulaLink);
			eulaLinkView.setText(Html.fromHtml(eulaLink));
			eulaLinkView.setMovementMethod(LinkMovementMethod.getInstance());

			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.license_agreement)
					.setView(eulaView)
					.setPositiveButton(R.string.accept,
							new WelcomeCreateAccountListener(this))
					.setNegativeButton(R.string.decline,
							new WelcomeDismissListener(this));
			dialog = builder.create();
			break;

		default:
			// Only id 100 builds a dialog.
			dialog = null;
		}

		return dialog;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.welcome_menu, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// active is cleared before anything else in teardown.
		active = false;
		if (this.receiverRegistered == true) {
			// Unregister failures are ignored.
			try {
				unregisterReceiver(receiver);
			} catch (Exception e) {
			}

		}
		super.onDestroy();
	}

	/**
	 * Always returns true, reporting every item as handled, including unknown ids.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {
		case R.id.menu_setting:
			intent = new Intent(getApplicationContext(), PreferenceSetting.class);
			startActivity(intent);
			break;

		case R.id.menu_help:
			intent = new Intent(getApplicationContext(), Help.class);
			startActivity(intent);
			break;

		case R.id.menu_about:
			intent = new Intent(getApplicationContext(), About.class);
			startActivity(intent);
			break;

		default:
			break;
		}

		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Visibility is checked again on each resume, so locale or config changes made while the
		// screen was away take effect.
		updateButtonVisibility();
	}


}
