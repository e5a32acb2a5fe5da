/*
 * Runs sign-in from a form holding username, password, a remember-me box and an optional server
 * address, and routes every reply through one message handler. startLogin either calls the cloud
 * API's login directly (carrier mode) or calls doLogin, which may first ask for the user's host
 * before signing in. Replies arrive in handleMessage as numbered messages, and each one either
 * starts the next request (auth key, device registration, user info) or ends the attempt. Message
 * 68 saves the credentials and opens MainTab. State is shared through this activity's credential
 * and token fields, the pending host request id, and the static ServerConfig and AppPrefs values.
 */
package com.pelsavio.safesync.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.hgc.homecloud.R;
import com.pelsavio.safesync.api.FileRecord;
import com.pelsavio.safesync.api.RegisterResponse;
import com.pelsavio.safesync.api.ServerConfig;
import com.pelsavio.safesync.api.UrlsForUserResponse;
import com.pelsavio.safesync.task.DataManager;
import com.pelsavio.safesync.task.JobPayload;
import com.pelsavio.safesync.util.AppConfig;
import com.pelsavio.safesync.util.AppPrefs;
import com.pelsavio.safesync.util.DeviceHashUtil;
import com.pelsavio.safesync.util.LocaleMapper;
import com.pelsavio.safesync.util.NetworkStatus;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

public class Login extends Activity {
    public static boolean loginActive = true;
    EditText usernameField;
    EditText passwordField;
    CheckBox rememberMeBox;
    ProgressDialog loadingDialog;
    EditText serverField;
    private Button okButton;
    private Button cancelButton;
    private TextView forgetPasswordView;
    private TextView addressView;
    private TextView loginAddressView;
    private TextView titleTipView;
    /**
     * Copies of the form values. initViews writes them back into the fields after a rebuild, and
     * doLogin, startLogin and handleMessage send them as the credentials. The remember flag
     * defaults to checked.
     */
    String savedUsername = "";
    String savedPassword = "";
    boolean rememberPassword = true;
    private NetworkStatus networkChecker = null;
    /**
     * The click listener and the handler both keep a reference to this activity, so their
     * callbacks can reach its fields and static helpers.
     */
    private View.OnClickListener clickListener = new LoginButtonListener(this);
    Handler messageHandler = new LoginHandler(this);
    /**
     * Set from a successful auth-key reply (message 62) and passed on to device registration.
     */
    String userId = null;
    String authToken = null;
    String accountId = null;
    String accountToken = null;
    String sessionKey = null;
    String deviceKey = null;
    /**
     * Holds the id returned by requestHostForUser, so message 1 only applies a host taken from
     * that same request.
     */
    String pendingRequestId = null;

    /**
     * Groups several server error codes under one string resource each. Any unlisted code returns
     * -1, which handleMessage's toastRes > 0 test treats as no toast; for example, 98000004 gives
     * invalid_account_or_password and 12345 gives -1.
     */
    public static int errorToStringRes(int errCode) {
        int result = -1;

        switch (errCode) {
            case 95000507:
            case 95000601:
            case 98000001:
            case 98000006:
            case 98000007:
                result = R.string.net_error;
                break;
            case 95000505:
            case 95000506:
            case 98000004:
                result = R.string.invalid_account_or_password;
                break;
            case 95000518:
            case 95000519:
            case 95000606:
                result = R.string.server_eol_desc;
                break;
            case 95000521:
            case 95000602:
                result = R.string.use_other_account;
                break;
        }
        return result;
    }

    /**
     * Builds the layout and refills it from the saved fields, so it serves both onCreate and a
     * configuration change. It relies on onCreate having requested the custom-title feature before
     * the first call.
     */
    private void initViews() {
        setContentView(R.layout.login);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

        titleTipView = (TextView) findViewById(R.id.title_tip);
        usernameField = (EditText) findViewById(R.id.username);
        passwordField = (EditText) findViewById(R.id.password);
        addressView = (TextView) findViewById(R.id.tv_address);
        loginAddressView = (TextView) findViewById(R.id.tv_loginAddress);
        serverField = (EditText) findViewById(R.id.server);
        // The server field starts out showing the current base URL, not only the host.
        serverField.setText(ServerConfig.baseUrl);
        usernameField.setText(savedUsername);
        passwordField.setText(savedPassword);

        // The null check allows layouts that have no logo view.
        View logoView = findViewById(R.id.logo);
        if (logoView != null) {
            if (AppConfig.productName.equals(AppConfig.privateBackupName)) {
                logoView.setVisibility(View.VISIBLE);
            } else {
                logoView.setVisibility(View.INVISIBLE);
            }
        }

        if (AppConfig.canSetServerAddress) {
            addressView.setVisibility(View.VISIBLE);
            serverField.setVisibility(View.VISIBLE);
        } else {
            addressView.setVisibility(View.GONE);
            serverField.setVisibility(View.GONE);
        }

        if (AppConfig.productName.equals(AppConfig.privateBackupName)) {
            loginAddressView.setText(R.string.label_login_address);
        }

        okButton = (Button) findViewById(R.id.ok);
        cancelButton = (Button) findViewById(R.id.cancel);
        okButton.setOnClickListener(this.clickListener);
        cancelButton.setOnClickListener(this.clickListener);

        rememberMeBox = (CheckBox) findViewById(R.id.rememberme);
        forgetPasswordView = (TextView) findViewById(R.id.forget_password);
        // The checkbox follows rememberPassword, which is true by default and updated by
        // onConfigurationChanged.
        rememberMeBox.setChecked(rememberPassword);
        forgetPasswordView.setOnClickListener(new ForgetPasswordClickListener(this));

        // Must come last because it uses forgetPasswordView, titleTipView and okButton, which are
        // assigned above.
        refreshState();
    }

    final void showToast(int resid, int duration) {
        // Replaces the product name first and then the URL placeholders in the string before it is
        // shown.
        Toast.makeText(getApplicationContext(), AppConfig.replaceUrlPlaceholders(AppConfig.replaceProductName(getString(resid))), duration).show();
    }

    /** Parses the server field into scheme and host and stores them. */
    static void applyServerAddress(Login login) {
        if (login.serverField != null) {
            String address = login.serverField.getText().toString().replaceAll("\\s", "");
            // An empty field changes nothing, and the stored scheme and host stay in place.
            if (address != null && address.length() > 0) {
                int schemeEnd = address.indexOf("//");
                if (schemeEnd > 0) {
                    ServerConfig.secureBase = address.substring(0, schemeEnd + 2);
                }
                ServerConfig.hostName = address.substring(schemeEnd > 0 ? schemeEnd + 2 : 0);
                // Runs only after both parts are set, so the derived URLs use the new scheme and
                // host; the parts are then persisted for later launches.
                ServerConfig.reloadBaseUrls();
                AppPrefs.setProtocol(ServerConfig.secureBase);
                AppPrefs.setServerAddress(ServerConfig.hostName);
            }
        }
    }

    static void showShortToast(Login login, int resid) {
        login.showToast(resid, Toast.LENGTH_SHORT);
    }

    /**
     * Each case sets toastRes (a string resource, or -1 for none) and dismissDialog (0 keeps the
     * loading dialog up because another request is under way, 1 closes it). The shared tail after
     * the switch acts on both.
     */
    static void handleMessage(Login login, Message msg) {
        // Cases that don't override this default (18, 69, 10001, 10002, 10032, 63, 65) show the
        // network-error toast.
        int toastRes = R.string.net_error;
        Log.d("SafeSync.UI.Login", "receive msg:" + msg.what);
        int dismissDialog;
        switch (msg.what) {
            case 1: {
                JobPayload result = (JobPayload) msg.obj;
                // A host from a different request is ignored. Either way, sign-in then goes ahead
                // with the saved credentials against whatever host is configured at that point.
                if (result != null && result.getName() == login.pendingRequestId) {
                    String serverAddress = (String) result.getData();
                    Log.i("SafeSync.UI.Login", "server address:" + serverAddress);
                    if (serverAddress != null) {
                        ServerConfig.hostName = serverAddress;
                        ServerConfig.reloadBaseUrls();
                        AppPrefs.setServerAddress(ServerConfig.hostName);
                    }
                }
                DataManager.signIn(login.savedUsername, login.savedPassword);
                toastRes = -1;
                dismissDialog = 0;
                break;
            }
            case 2:
                Log.d("SafeSync.UI.Login", "login sucessfully:" + ServerConfig.baseUrl);
                // The user-info reply comes back to this same handler, so the dialog is kept open.
                DataManager.getUserInfo(login.messageHandler);
                toastRes = -1;
                dismissDialog = 0;
                break;
            case 18:
            case 69:
            case 10001:
            case 10002:
            case 10032:
                dismissDialog = 1;
                break;
            case 43:
                toastRes = -1;
                dismissDialog = 1;
                break;
            case 44:
                toastRes = R.string.invalid_account_or_password;
                dismissDialog = 1;
                break;
            case 46:
                toastRes = R.string.invalid_account_or_password;
                dismissDialog = 1;
                break;
            case 62: {
                // GetAuthKey: size is the ReturnCode, path the AccountID, name the AuthKey.
                FileRecord auth = (FileRecord) ((JobPayload) msg.obj).getData();
                // A return code of 0 means success. Any other code is turned into a toast through
                // errorToStringRes, and the dialog is closed.
                int code = auth.size;
                if (code == 0) {
                    login.userId = auth.path;
                    login.authToken = auth.name;
                    AppPrefs.setAccountId(login.userId);
                    AppPrefs.setAuthKey(login.authToken);
                    // Builds a "language-country" string, for example "en-US".
                    String locale = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
                    String deviceId = DeviceHashUtil.computeDeviceHash(login);
                    String model = Build.MODEL;
                    if (model != null) {
                        try {
                            model = new String(model.getBytes("UTF-8"), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    // The dialog stays open while the registration request runs.
                    Main.sCloudApi.registerDevice(login.userId, login.authToken, deviceId, locale, model, login.messageHandler);
                    toastRes = -1;
                    dismissDialog = 0;
                    break;
                }
                toastRes = errorToStringRes(code);
                dismissDialog = 1;
                break;
            }
            case 63:
                dismissDialog = 1;
                break;
            case 64: {
                RegisterResponse account = (RegisterResponse) ((JobPayload) msg.obj).getData();
                int code = account.code;
                // On success the licence fields are stored and doLogin continues with the host
                // lookup or sign-in. In carrier mode this is the only place in the shown code that
                // reaches doLogin.
                if (code == 0) {
                    AppPrefs.setLicenseStatus(account.licenseStatus);
                    AppPrefs.setBizType(account.bizType);
                    AppPrefs.setExpireDate(account.expireDate);
                    AppPrefs.setServiceId(account.serviceId);
                    login.doLogin();
                    toastRes = -1;
                    dismissDialog = 0;
                    break;
                }
                toastRes = errorToStringRes(code);
                dismissDialog = 1;
                break;
            }
            case 65:
                dismissDialog = 1;
                break;
            case 68: {
                JobPayload result = (JobPayload) msg.obj;
                if (result != null) {
                    String hostAddress = (String) result.getData();
                    Log.i("SafeSync.UI.Login", "host address: " + hostAddress);
                    // The host is applied without a null check, unlike message 1.
                    ServerConfig.hostName = hostAddress;
                    ServerConfig.reloadBaseUrls();
                    AppPrefs.setServerAddress(hostAddress);
                }
                // The password is stored whether or not remember-me is checked. onCreate clears
                // the account on the next launch when the flag is off.
                AppPrefs.setRememberMe(login.rememberPassword);
                AppPrefs.setAccount(login.savedUsername);
                AppPrefs.setPassword(login.savedPassword);
                AppPrefs.setLoggedIn(true);
                if (AppConfig.carrierMode) {
                    // The daily licence check is armed once a carrier user is signed in.
                    AlarmScheduler.scheduleAlarm(login.getApplicationContext(), false);
                }
                String dir = AppPrefs.getUserHome();
                Main.fromLogin = true;
                Main.relogin = false;
                Intent intent = new Intent(login.getApplicationContext(), MainTab.class);
                // Forwards the launching intent's extras, such as an "ImageUri", so that MainTab
                // can hand them to its first tab.
                Bundle extras = login.getIntent().getExtras();
                if (extras != null) {
                    intent.putExtras(extras);
                }
                intent.putExtra("dir", dir);
                login.startActivity(intent);
                // Finishing the activity here then falls into default, which shows no toast and
                // closes the loading dialog.
                login.finish();
            }
            // falls through
            default:
                toastRes = -1;
                dismissDialog = 1;
                break;
            case 201:
                new AlertDialog.Builder(login)
                        .setMessage(AppConfig.replaceUrlPlaceholders(AppConfig.replaceProductName(login.getString(R.string.account_not_activated))))
                        .setPositiveButton(R.string.ok, new NoOpDialogListener(login)).show();
                toastRes = -1;
                dismissDialog = 1;
                break;
            case 203:
                toastRes = R.string.server_unavailable;
                dismissDialog = 1;
                break;
            case 1001:
                // The URL list is only logged, and the attempt ends without a toast.
                Log.i("SafeSync.UI.Login", ((UrlsForUserResponse) ((JobPayload) msg.obj).getData()).toString());
                toastRes = -1;
                dismissDialog = 1;
                break;
            case 10003:
                toastRes = R.string.ssl_error;
                dismissDialog = 1;
                break;
            case 10018:
                // In carrier mode a different expiry text is used.
                if (AppConfig.carrierMode) {
                    toastRes = R.string.account_expired_no_link;
                } else {
                    toastRes = R.string.account_expired;
                }
                dismissDialog = 1;
                break;
            case 10019:
                toastRes = R.string.err_server_not_accessible;
                dismissDialog = 1;
                break;
            case 10021:
                toastRes = R.string.err_server_not_accessible;
                dismissDialog = 1;
                break;
        }

        // The dialog is closed only while it is showing. If dismiss throws, the exception is
        // swallowed and loadingDialog keeps its reference.
        if (dismissDialog != 0 && login.loadingDialog != null && login.loadingDialog.isShowing()) {
            try {
                login.loadingDialog.dismiss();
                login.loadingDialog = null;
            } catch (Exception e) {
                // the dialog may already be detached from its window
            }
        }
        // Resource ids are positive, so the -1 sentinel skips the toast.
        if (toastRes > 0) {
            login.showToast(toastRes, Toast.LENGTH_LONG);
        }
    }

    final void doLogin() {
        // In host-per-user mode the host lookup runs first and its id is kept for the match in
        // message 1; otherwise sign-in starts at once.
        if (AppConfig.hostForUser) {
            this.pendingRequestId = DataManager.requestHostForUser(this.savedUsername, ServerConfig.serviceName, this.messageHandler);
        } else {
            DataManager.signIn(this.savedUsername, this.savedPassword);
        }
    }

    final void goToWelcome() {
        startActivity(new Intent(getApplicationContext(), Welcome.class));
        finish();
    }

    private void refreshState() {
        String country = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
        // The forget-password link is hidden when the config turns it off, for the private backup
        // product, or for the locale ja-JP.
        if (!AppConfig.showForgetPassword || AppConfig.productName.equals(AppConfig.privateBackupName) || country.equalsIgnoreCase("ja-JP")) {
            forgetPasswordView.setVisibility(View.GONE);
        } else {
            forgetPasswordView.setVisibility(View.VISIBLE);
        }

        // Login is blocked only when the wifi-only preference is on and the network check fails.
        // In that case the title shows the wifi-only notice, OK is disabled and dialog 101
        // appears.
        if (this.networkChecker.isNetworkAvailable() || !AppPrefs.isWifiOnly()) {
            titleTipView.setText("");
            okButton.setEnabled(true);
            return;
        }

        titleTipView.setText(R.string.State_wifi_only);
        okButton.setEnabled(false);
        // The dialog is built once by onCreateDialog and reused on later calls.
        showDialog(101);
    }

    static void startLogin(Login login) {
        if (AppConfig.carrierMode) {
            // Carrier mode skips doLogin here and reaches it later from message 64.
            Main.sCloudApi.login(login.savedUsername, login.savedPassword, login.messageHandler);
        } else {
            login.doLogin();
        }
    }

    static void showLoadingDialog(Login login) {
        login.loadingDialog = new ProgressDialog(login);
        login.loadingDialog.setMessage(login.getString(R.string.loading));
        login.loadingDialog.setIndeterminate(true);
        // Back cancels the dialog through LoginCancelListener, but touching outside does not.
        login.loadingDialog.setCancelable(true);
        login.loadingDialog.setCanceledOnTouchOutside(false);
        login.loadingDialog.setOnCancelListener(new LoginCancelListener(login));
        login.loadingDialog.show();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The typed values are copied before initViews replaces the views, so input survives the
        // rebuild.
        this.savedUsername = this.usernameField.getText().toString();
        this.savedPassword = this.passwordField.getText().toString();
        this.rememberPassword = this.rememberMeBox.isChecked();
        initViews();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Preferences must be set up before any of them are read below.
        AppPrefs.init(this);
        this.networkChecker = new NetworkStatus(this);
        // When remember-me is off the stored account is cleared, so savedUsername comes back with
        // nothing stored.
        if (!AppPrefs.isRememberMe()) {
            AppPrefs.clearAccount();
        }
        this.savedUsername = AppPrefs.getAccount();
        // Must be requested before initViews calls setContentView.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        initViews();
        // Registered last, once the handler's views and fields exist.
        DataManager.setLoginHandler(this.messageHandler);
    }

    protected Dialog onCreateDialog(int id) {
        AlertDialog dialog = null;
        LayoutInflater factory = getLayoutInflater();

        // An unknown id falls through and returns null.
        switch (id) {
            case 100:
                View textEntryView = factory.inflate(R.layout.forget_password, null);
                TextView msgView = (TextView) textEntryView.findViewById(R.id.link);
                msgView.setMovementMethod(LinkMovementMethod.getInstance());
                String locale = LocaleMapper.mapLocale(getResources().getConfiguration().locale.toString());
                // The URL placeholders are filled first, and then String.format inserts the mapped
                // locale into the link template.
                msgView.setText(Html.fromHtml(String.format(AppConfig.replaceUrlPlaceholders(getString(R.string.forget_password_link)), locale)));
                dialog = new AlertDialog.Builder(this).setView(textEntryView).setCancelable(true).setOnCancelListener(new LoginDismissCancelListener(this)).setPositiveButton(R.string.ok, new DialogDismissListener(this)).create();
                break;
            case 101:
                dialog = new AlertDialog.Builder(this).setMessage(AppConfig.replaceProductName(getString(R.string.offline_ask))).setCancelable(true).setNeutralButton(R.string.ok, null).create();
                break;
        }
        return dialog;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.login_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens Welcome when it isn't already active. The key is still passed to super, which
        // handles it as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && !Welcome.active) {
            goToWelcome();
        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_about:
                startActivity(new Intent(getApplicationContext(), About.class));
                break;
            case R.id.menu_help:
                startActivity(new Intent(getApplicationContext(), Help.class));
                break;
            case R.id.menu_setting:
                startActivity(new Intent(getApplicationContext(), PreferenceSetting.class));
                break;
        }
        // Returns true even for ids not listed above.
        return true;
    }

    public void onResume() {
        super.onResume();
        // The network and wifi-only check runs again each time the screen returns.
        refreshState();
    }
}
