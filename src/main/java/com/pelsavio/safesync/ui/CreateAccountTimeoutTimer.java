/*
 * Gives the account-creation page a fixed time to load. When the countdown ends, it dismisses the
 * progress dialog, broadcasts a network-error intent whose category is the app's package name, and
 * finishes the activity.
 */
package com.pelsavio.safesync.ui;

import android.content.Intent;
import android.os.CountDownTimer;

final class CreateAccountTimeoutTimer extends CountDownTimer {
    private CreateAccount_Web web;

    CreateAccountTimeoutTimer(CreateAccount_Web web) {
        // 60000 ms in total with 1000 ms ticks; onTick is empty, so only the finish has an effect.
        super(60000L, 1000L);
        this.web = web;
    }

    public final void onTick(long millisUntilFinished) {
    }

    public final void onFinish() {
        CreateAccount_Web.dismissProgress(this.web);
        this.web.sendBroadcast(new Intent("com.safesync.createaccount.net.error").addCategory(this.web.getPackageName()));
        this.web.finish();
    }
}
