/*
 * Drives the Welcome screen from the two broadcasts that follow an account-creation attempt. On
 * success it either asks DataManager for the user's host, with the reply going to welcome.handler,
 * or it saves login state, opens the main tab and closes Welcome. On a network error it shows an
 * alert. Any other action is ignored.
 */
package com.pelsavio.safesync.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hgc.homecloud.R;
import com.pelsavio.safesync.api.ServerConfig;
import com.pelsavio.safesync.task.DataManager;
import com.pelsavio.safesync.util.AppConfig;
import com.pelsavio.safesync.util.AppPrefs;

final class CreateAccountReceiver extends BroadcastReceiver {
    
    private Welcome welcome;
    
    CreateAccountReceiver(Welcome welcome) {
        this.welcome = welcome;
    }
    
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.safesync.createaccount".equals(action)) {
            // AppPrefs must be initialised before the account is read from it.
            AppPrefs.init(context);
            if (AppConfig.hostForUser) {
                welcome.showProgressDialog();
                // The request id is kept so that WelcomeHandler can match the reply to this
                // request. It ignores replies whose id differs.
                welcome.pendingRequestId = DataManager.requestHostForUser(AppPrefs.getAccount(), ServerConfig.serviceName, welcome.handler);
            } else {
                welcome.saveLoginState();
                welcome.startMainTab();
                welcome.finish();
            }
        } else if ("com.safesync.createaccount.net.error".equals(action)) {
            // The alert is built on the Welcome activity, so it shows there.
            new AlertDialog.Builder(welcome).setTitle(R.string.network_error)
                .setMessage(welcome.getResources().getString(R.string.create_account_server_unreachable))
                .setCancelable(true).setPositiveButton(R.string.ok, new DialogOwnerNoOpListener(this)).show();
        }
    }
}
