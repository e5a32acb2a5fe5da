/*
 * Runs the native sign-up screen. It loads the country list, attaches the form buttons to a click
 * listener, and receives server replies through a Handler whose messages handleServerMessage
 * dispatches by code. After a successful creation it either asks for the user's host server first
 * or saves the credentials at once, then opens the main tab and finishes. Several helpers are
 * static, take the activity as a parameter and work on its package-private fields. The license
 * dialog is built on demand for dialog id 1.
 */
package com.pelsavio.safesync.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.hgc.homecloud.R;
import com.pelsavio.safesync.api.ServerConfig;
import com.pelsavio.safesync.task.DataManager;
import com.pelsavio.safesync.task.JobPayload;
import com.pelsavio.safesync.util.AppConfig;
import com.pelsavio.safesync.util.AppPrefs;
import com.pelsavio.safesync.util.CountryList;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CreateAccount extends Activity {

	/**
	 * Account name that saveAccountSettings stores and that the host lookup in case 47 sends.
	 */
	String userName;

	/**
	 * Password written to AppPrefs by saveAccountSettings.
	 */
	String userPassword;

	EditText usernameInput;

	EditText passwordInput;

	EditText confirmPasswordInput;

	EditText firstNameInput;

	EditText lastNameInput;

	Spinner locationSpinner;

	CheckBox subscribeCheckBox;

	String inputAccount;

	String inputPassword;

	String inputConfirmPassword;

	String inputFirstName;

	String inputLastName;

	String inputLocation;

	private Button okButton;

	private Button cancelButton;

	private View eulaView;

	private TextView eulaLinkView;

	private CountryList countryList;

	/**
	 * Shared instance; onCreate calls init with the application context before the handler is
	 * registered.
	 */
	private DataManager dataManager = DataManager.getInstance();

	private View.OnClickListener clickListener = new CreateAccountClickListener(this);

	/**
	 * Receives this screen's server replies; onCreate registers it with DataManager, and the host
	 * lookup in case 47 passes it again.
	 */
	Handler responseHandler = new CreateAccountHandler(this);

	/**
	 * Name of the outstanding host-lookup job; a code-1 reply is acted on only when its payload
	 * name is this same value.
	 */
	String pendingRequestId = null;

	private TextView businessLinkView;

	/**
	 * Writes remember-me, the account, the password and the logged-in flag, in that order, from
	 * the userName and userPassword fields.
	 */
	final void saveAccountSettings() {
		AppPrefs.setRememberMe(true);
		AppPrefs.setAccount(userName);
		AppPrefs.setPassword(userPassword);
		AppPrefs.setLoggedIn(true);
	}

	/**
	 * Product-name placeholders in the resource string are substituted before the toast is built.
	 */
	final void showToast(int text_id, int duration) {
		Toast toast = Toast.makeText(getApplicationContext(), AppConfig.replaceProductName(getString(text_id)), duration);
		toast.show();
	}

	static void showMissingInfo(CreateAccount account) {
		account.showToast(R.string.all_info_needed, Toast.LENGTH_SHORT);
	}

	/**
	 * messageId starts as the generic network error. Each branch either keeps it, replaces it with
	 * a specific string, or sets -1 to suppress the toast, and only a positive id is shown. For
	 * example, code 10002 dismisses the dialog and keeps net_error, so that toast appears; code
	 * 203 shows server_unavailable and leaves the dialog open; unknown codes set -1 and show
	 * nothing.
	 */
	static void handleServerMessage(CreateAccount account, Message message) {
		int messageId = R.string.net_error;
		Log.d("SafeSync.UI.CreateAccount", "receive msg:" + message.what);
		switch (message.what) {
		case 1: {
			// server address lookup finished
			JobPayload result = (JobPayload) message.obj;
			// A reply for another or an earlier request is ignored, but messageId still becomes -1
			// below, so no toast appears either way.
			if (result != null && result.getName() == account.pendingRequestId) {
				ServerConfig.hostName = (String) result.getData();
				// The URLs are rebuilt from the address. It is stored both in ServerConfig and in
				// AppPrefs before the login settings are saved.
				ServerConfig.reloadBaseUrls();
				AppPrefs.setServerAddress(ServerConfig.hostName);
				account.saveAccountSettings();
				account.dismissProgress();
				try {
					Thread.sleep(1000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				account.openMainTab();
			}
			messageId = -1;
			break;
		}
		case 45:
			messageId = R.string.account_exist;
			account.dismissProgress();
			break;
		case 46:
			account.dismissProgress();
			messageId = -1;
			break;
		case 47:
			// account created
			if (AppConfig.hostForUser) {
				// With per-user hosts enabled, nothing is saved yet: the lookup reply returns as
				// code 1 on the same handler, and that branch stores the address and the settings
				// and then opens the main tab.
				account.pendingRequestId = DataManager.requestHostForUser(account.userName, ServerConfig.serviceName,
						account.responseHandler);
			} else {
				// Without per-user hosts, the account is saved against the current server straight
				// away.
				account.saveAccountSettings();
				account.dismissProgress();
				try {
					Thread.sleep(1000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				account.openMainTab();
			}
			// This runs in both branches. message.obj must be a JobPayload here, and its data
			// is appended to the success text.
			Toast.makeText(account.getApplicationContext(),
					account.getString(R.string.account_createed_sucessful)
							+ ((JobPayload) message.obj).getData(), Toast.LENGTH_LONG).show();
			messageId = -1;
			break;
		case 49:
			messageId = R.string.account_createed_failed;
			account.dismissProgress();
			break;
		case 203:
			messageId = R.string.server_unavailable;
			break;
		case 10001:
		case 10006:
		case 10021:
			account.dismissProgress();
			break;
		case 10002:
			account.dismissProgress();
			break;
		case 10019:
			messageId = R.string.err_server_not_accessible;
			account.dismissProgress();
			break;
		default:
			messageId = -1;
			break;
		}
		if (messageId > 0) {
			account.showToast(messageId, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Runs the checks in a fixed order and stops at the first failure, showing one toast. Only a
	 * password mismatch also clears both password fields and moves focus back to the first one.
	 * Returns true only when all five checks pass.
	 */
	static boolean validateInput(CreateAccount account, String email, String password, String confirmPassword,
			String firstName, String lastName) {
		boolean valid = false;
		if (!Pattern.compile("^([\\w\\-]+)([\\w\\.\\-]*)@([\\w\\-]+)\\.([\\w\\-]*)\\w+([-.]\\w+)*$").matcher(email)
				.matches()) {
			account.showToast(R.string.account_invalid, Toast.LENGTH_LONG);
		} else if (!Pattern.compile("^[a-zA-Z0-9~!\\@#$%+|()\\^*_\\-=\\[\\]{};:,./?]{8,50}$").matcher(password)
				.matches()) {
			account.showToast(R.string.password_invalid, Toast.LENGTH_LONG);
		} else if (!password.equals(confirmPassword)) {
			account.showToast(R.string.password_not_same, Toast.LENGTH_SHORT);
			account.passwordInput.setText("");
			account.confirmPasswordInput.setText("");
			account.passwordInput.requestFocus();
		} else if (!isValidName(firstName)) {
			account.showToast(R.string.first_name_is_invalid, Toast.LENGTH_LONG);
		} else if (!isValidName(lastName)) {
			account.showToast(R.string.last_name_is_invalid, Toast.LENGTH_LONG);
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * Accepts any string, including an empty one, that contains none of / \ : * ? < > | &; for
	 * example Ann passes and A&B fails.
	 */
	static boolean isValidName(String s) {
		Pattern p = Pattern.compile("^[^\\/\\\\:\\*\\?<>\\|&]*$");
		Matcher m = p.matcher(s);
		return m.matches();
	}

	/**
	 * Sets Main's static flags before the main tab starts and passes the stored user home as the
	 * dir extra; finish removes this form from the back stack.
	 */
	final void openMainTab() {
		Main.sSkipInit = true;
		Main.sWasOnline = false;
		Intent i = new Intent(getApplicationContext(), MainTab.class);
		i.putExtra("dir", AppPrefs.getUserHome());
		startActivity(i);
		finish();
	}

	final void returnToWelcome() {
		Intent i = new Intent(getApplicationContext(), Welcome.class);
		startActivity(i);
		finish();
	}

	/**
	 * A new dialog always replaces the field without dismissing an older one. Back cancels it and
	 * runs the cancel listener, while outside touches are ignored. Exceptions from show() are
	 * swallowed, which leaves the field holding a dialog that is not showing.
	 */
	static void showProgress(CreateAccount account) {
		account.progressDialog = new ProgressDialog(account);
		account.progressDialog.setMessage(account.getString(R.string.loading));
		account.progressDialog.setIndeterminate(true);
		account.progressDialog.setCancelable(true);
		account.progressDialog.setCanceledOnTouchOutside(false);
		account.progressDialog.setOnCancelListener(new CreateAccountProgressCancelListener(account));
		try {
			account.progressDialog.show();
		} catch (Exception e) {
		}
	}

	ProgressDialog progressDialog;

	/**
	 * Does nothing when no dialog is showing; the field is cleared only after dismiss returns
	 * normally.
	 */
	final void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
				progressDialog = null;
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Stays false unless the country list loads at least one entry; without that, the activity
		// finishes before any view is wired.
		boolean enoughData = false;
		super.onCreate(savedInstanceState);
		// FEATURE_CUSTOM_TITLE has to be requested before setContentView, and its title layout can
		// only be set after it.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.create_account);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

		dataManager.init(getApplicationContext());
		// Registered after init so that DataManager delivers this screen's replies to
		// responseHandler.
		DataManager.setCreateAccountHandler(responseHandler);

		countryList = CountryList.getInstance(getApplicationContext());
		if (countryList != null) {
			if (CountryList.loadCountries().size() > 0) { // success
				enoughData = true;
			}
		}
		// A stored campaign value, when present, overrides ServerConfig.productId; a null value
		// leaves it unchanged.
		if (enoughData) {
			String productId = AppPrefs.getUtmCampaign();
			if (productId != null) {
				ServerConfig.productId = productId;
			}
		}
		if (!enoughData) {
			Log.e("SafeSync.UI.CreateAccount", "init data failed");
			this.finish();
		} else {
			usernameInput = (EditText) findViewById(R.id.username);
			passwordInput = (EditText) findViewById(R.id.password);
			confirmPasswordInput = (EditText) findViewById(R.id.confirm_password);

			firstNameInput = (EditText) findViewById(R.id.first_name);
			lastNameInput = (EditText) findViewById(R.id.last_name);

			okButton = (Button) findViewById(R.id.ok);
			cancelButton = (Button) findViewById(R.id.cancel);

			locationSpinner = (Spinner) findViewById(R.id.location);
			subscribeCheckBox = (CheckBox) findViewById(R.id.subscribe);
			subscribeCheckBox.setText(AppConfig.replaceProductName(getString(R.string.subscribe)));

			businessLinkView = (TextView) findViewById(R.id.sb_link);
			businessLinkView.setText(Html.fromHtml(AppConfig.replaceUrlPlaceholders(AppConfig.replaceProductName(getString(R.string.business_account_link)))));
			businessLinkView.setMovementMethod(LinkMovementMethod.getInstance());

			ArrayAdapter<String> countryAdapter;
			// The spinner lists CountryList.countryNames in their stored order.
			countryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, CountryList.countryNames);
			countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			locationSpinner.setAdapter(countryAdapter);

			okButton.setOnClickListener(clickListener);
			cancelButton.setOnClickListener(clickListener);
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		LayoutInflater factory = LayoutInflater.from(this);

		// Only id 1 is handled; any other id returns null and no dialog is created.
		switch (id) {
		case 1:
			eulaView = factory.inflate(R.layout.eula_dialog, null);
			eulaLinkView = (TextView) eulaView.findViewById(R.id.eula_link);
			eulaLinkView.setText(Html.fromHtml(AppConfig.replaceUrlPlaceholders(AppConfig.replaceProductName(getString(R.string.accept_eula_link)))));
			eulaLinkView.setMovementMethod(LinkMovementMethod.getInstance());

			dialog = new AlertDialog.Builder(this).setTitle(R.string.license_agreement).setView(eulaView).setPositiveButton(R.string.accept,
					new CreateAccountConfirmListener(this)).setNegativeButton(R.string.decline, new CreateAccountDialogNoOpListener(this)).create();
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.login_menu, menu);
		// The settings entry of the shared login menu is removed on this screen.
		menu.removeItem(R.id.menu_setting);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns to the welcome screen only when that screen is not already active; the key
		// event is still passed on to super in every case.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!Welcome.active) {
				returnToWelcome();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menu_help:
			startActivity(new Intent(getApplicationContext(), Help.class));
			return true;
		case R.id.menu_about:
			startActivity(new Intent(getApplicationContext(), About.class));
			return true;
		// Unrecognized items are also reported as handled.
		default:
			return true;
		}
	}
}
