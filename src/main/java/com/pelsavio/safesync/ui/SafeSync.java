/*
 * Acts as the launcher screen. onCreate sets up preferences, the product configuration and the
 * HTTP layer, and finishes if the configuration fails to load. In carrier mode it shows only a
 * non-cancelable notice, which onResume shows again each time. Otherwise it checks whether another
 * app sent a stream to share: if so, it passes the Uri to UriToFileTask; if not, it calls
 * launchNextScreen. launchNextScreen routes to MainTab, Login or Welcome based on isSessionReady
 * and the startedByShare flag, then finishes this activity.
 */
package com.pelsavio.safesync.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.hgc.homecloud.R;
import com.pelsavio.safesync.task.DataManager;
import com.pelsavio.safesync.util.AppConfig;
import com.pelsavio.safesync.util.AppPrefs;
import com.pelsavio.safesync.util.HttpManager;

/**
 * The <code>SafeSync</code> is default activity of application, launcher logo.
 */
public class SafeSync extends Activity
{

    /** Whether the activity was started by a share intent of another app. */
    private boolean startedByShare;
    
    /** The <code>Uri</code> field for img need to share. */
    Uri shareUri;

    private boolean eulaAccepted = false;

    /** The <code>Handler</code> field for UI component update. */
    private Handler handler = new SafeSyncHandler(this);

    /**
     * Checks whether the user is logged in with a usable session.
     */
    public static boolean isSessionReady()
    {
        // Three outcomes: not logged in gives false; logged in with remember-me gives true; logged
        // in without remember-me depends on Main.sAlive, which logoutAndRestart in SDLocalFileList
        // sets to false.
        if (AppPrefs.isLoggedIn())
        {
            if (AppPrefs.isRememberMe())
            {
                return true;
            }
            return Main.sAlive;

        }
        return false;
    }

    /**
     * Dispatch the Intent according to the user's current login status.
     */
    final void launchNextScreen()
    {
        Intent intent = null;

        if (isSessionReady())
        {
            // These Main flags are set before MainTab starts. The user info request reports to
            // this activity's SafeSyncHandler through handler.
            Main.sSkipInit = true;
            Main.sWasOnline = true;
            DataManager.getUserInfo(handler);
            intent = new Intent(this, MainTab.class);

            intent.putExtra("dir", AppPrefs.getUserHome());
            intent.putExtra("start_by_share", startedByShare);
            // The shared Uri is added as the "ImageUri" extra only for a share launch. A plain
            // launch sends just "dir" and a false "start_by_share".
            if (startedByShare)
            {
                Main.sLaunchedFromPopup = true;
                intent.putExtra("ImageUri", this.shareUri);
            }
        }
        else
        {
            // Without a session, a share goes to Login with the same two extras, after a toast. A
            // plain launch goes to Welcome with no extras.
            if (startedByShare)
            {
                Toast.makeText(SafeSync.this, getString(R.string.
                    no_login_hint), Toast.LENGTH_SHORT).show();
                Main.sLaunchedFromPopup = true;
                intent = new Intent(SafeSync.this, Login.class);
                intent.putExtra("start_by_share", true);
                intent.putExtra("ImageUri", shareUri);
            }
            else
            {
                intent = new Intent(SafeSync.this, Welcome.class);
            }
        }

        // Every branch assigns intent, so it is never null here. finish() takes this launcher
        // screen out of the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Init the UI component.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        AppPrefs.init(getApplicationContext());
        AppPrefs.setCryptKey("CRYPT_KEY_PLACEHOLDER");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // When loading fails, finish() runs and no layout is ever set.
        boolean loadConfigResult = AppConfig.loadProductConfig(this);
        if (!loadConfigResult)
        {
            Log.e("SafeSync.UI.SafeSync", "read file err");
            finish();
        }
        else
        {
            HttpManager.init(getApplicationContext());
            // On this path onCreate neither calls launchNextScreen nor starts the share task. It
            // only shows dialog 999 over the popup layout.
            if (AppConfig.carrierMode)
            {
                setContentView(R.layout.popup);
                showDialog(999);
            }
            else
            {
                eulaAccepted = true;
                if (eulaAccepted)
                {
                    Intent intent = getIntent();
                    boolean isStartByOtherApp = false;

                    if (intent != null)
                    {
                        String action = intent.getAction();
                        if (action != null
                            && action.equals(Intent.ACTION_SEND))
                        {
                            final int launchFlags
                                = Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY;
                            // A share intent reopened from the recent-apps list carries
                            // FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY. It is then treated as a plain
                            // launch, so the old stream is not processed a second time.
                            if ((intent.getFlags() & launchFlags) == 0)
                            {
                                Bundle extras = intent.getExtras();
                                // A send with no EXTRA_STREAM, such as plain text, leaves
                                // isStartByOtherApp false and goes through launchNextScreen.
                                if (extras != null
                                    && extras.containsKey(Intent.EXTRA_STREAM))
                                {
                                    shareUri = (Uri) extras
                                        .getParcelable(Intent.EXTRA_STREAM);
                                    isStartByOtherApp = true;
                                }
                            }
                        }
                    }

                    if (isStartByOtherApp)
                    {
                        // startedByShare is set before the task starts, because launchNextScreen
                        // reads it to choose its extras and the Login route.
                        startedByShare = true;
                        new UriToFileTask(this).execute(shareUri);
                    }
                    else
                    {
                        launchNextScreen();
                    }
                }
                else
                {
                    setContentView(R.layout.eula_page);
                    WebView webview = (WebView) findViewById(R.id.webview);
                    webview.setBackgroundColor(Color.TRANSPARENT);
                    webview.loadUrl("file:///android_asset/eula.html");

                    Button acceptButton = (Button) findViewById(R.id.btn_accept);
                    Button refuseButton = (Button) findViewById(R.id.btn_refuse);
                    acceptButton
                        .setOnClickListener(new EulaAcceptListener(this));
                    refuseButton.setOnClickListener(new ExitOnClickListener(
                        this));
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        AlertDialog dialog = null;
        switch (id)
        {
        case 999:
            // Because the dialog is not cancelable, the back key cannot dismiss it. Only the OK
            // button's listener can act on it.
            dialog = new AlertDialog.Builder(this).setMessage(
                getResources().getString(R.string.replace_verizon_app)).setCancelable(
                false).setPositiveButton(R.string.ok,
                new VerizonDialogOkListener(this)).create();
        }

        return dialog;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Dialog 999 is shown again on every resume in carrier mode. As a managed dialog, the
        // instance built once by onCreateDialog is reused.
        if (AppConfig.carrierMode)
        {
            showDialog(999);
        }
    }

}
