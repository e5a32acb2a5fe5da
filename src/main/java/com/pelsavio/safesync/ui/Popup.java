/*
 * Shows a logo screen for 1.5 seconds and then lets hideTask close it. On create and on destroy it
 * posts messages 117 and 118 to the handler given to setPopupHandler, so the caller learns when
 * the screen starts and ends. That handler must be set before the activity starts, because both
 * methods use it without a check.
 */
package com.pelsavio.safesync.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.hgc.homecloud.R;
import com.pelsavio.safesync.util.AppConfig;

import java.util.Timer;
import java.util.TimerTask;

public class Popup extends Activity {
    private static Handler popupCallback = null;
    /**
     * A Timer per instance; onDestroy cancels it so the task cannot run later.
     */
    private Timer timer = new Timer();

    Handler popupHandler = new PopupHandler(this);
    private TimerTask hideTask = new PopupFinishTask(this);

    public static void setPopupHandler(Handler handler) {
        popupCallback = handler;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The layout is inflated again on a configuration change, but the logo visibility set in
        // onCreate is not applied again.
        setContentView(R.layout.popup);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup);

        ImageView logoView = (ImageView) findViewById(R.id.logo);
        if (AppConfig.productName.equals(AppConfig.privateBackupName)) {
            logoView.setVisibility(View.VISIBLE);
        } else {
            logoView.setVisibility(View.GONE);
        }

        // hideTask runs once, 1500 ms after creation, on the timer's own thread.
        this.timer.schedule(this.hideTask, 1500);
        Message startMsg = popupCallback.obtainMessage();
        startMsg.what = 117;
        popupCallback.sendMessage(startMsg);
    }

    public void onDestroy() {
        // The timer is stopped before the end message is posted, so a pending hideTask is dropped.
        this.timer.cancel();
        Message endMsg = popupCallback.obtainMessage();
        endMsg.what = 118;
        popupCallback.sendMessage(endMsg);
        super.onDestroy();
    }
}
