/*
 * Shows an offline notice with an OK button, unless the network is already available, in which
 * case it closes at once. isShowing, together with clearing Main.sPendingOfflineAsk, records
 * whether the notice is up or still owed. The activity passes its own handler to a Main instance,
 * and setOfflineAskHandler stores a separate static callback handler.
 */
package com.pelsavio.safesync.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.hgc.homecloud.R;
import com.pelsavio.safesync.util.AppConfig;
import com.pelsavio.safesync.util.NetworkStatus;

public class OfflineAsk extends Activity {
    private Button okButton;
    private TextView askView;
    private HandlerRegistry mainHelper;
    private View.OnClickListener okClickListener = new OfflineAskButtonListener(this);
    public static boolean isShowing = false;
    static Handler callbackHandler = null;
    private Handler mainHandler = new OfflineAskHandler(this);

    public static void setOfflineAskHandler(Handler handler) {
        callbackHandler = handler;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before the early finish; onDestroy clears it again even in that case.
        isShowing = true;
        // Cleared on every launch, including one that closes right away.
        Main.sPendingOfflineAsk = false;
        if (new NetworkStatus(getApplicationContext()).isNetworkAvailable()) {
            finish();
            return;
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.offline_ask);

        this.askView = (TextView) findViewById(R.id.ask);
        // The product name is substituted into the text before it is shown.
        this.askView.setText(AppConfig.replaceProductName(getString(R.string.offline_ask)));
        this.okButton = (Button) findViewById(R.id.ok);
        this.okButton.setOnClickListener(this.okClickListener);

        this.mainHelper = new Main();
        if (this.mainHelper == null) {
            finish();
        } else {
            this.mainHelper.registerOfflineAskHandler(this.mainHandler);
        }
    }

    public void onDestroy() {
        isShowing = false;
        super.onDestroy();
    }
}
