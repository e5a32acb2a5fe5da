/*
 * Handles the Welcome screen's create-account and enter buttons. Create shows dialog 100 while the
 * receiver is registered. Otherwise it opens the configured web sign-up page, or else the
 * CreateAccount screen. Enter sets Login.loginActive and opens Login. Welcome finishes unless
 * dialog 100 or the web page was chosen.
 */
package com.pelsavio.safesync.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.hgc.homecloud.R;
import com.pelsavio.safesync.util.AppConfig;

final class WelcomeClickListener implements View.OnClickListener {
    
    private Welcome welcome;
    
    WelcomeClickListener(Welcome welcome) {
        this.welcome = welcome;
    }
    
    public final void onClick(View view) {
        Intent intent = null;
        // Stays true for any other view id, so an unknown click still finishes Welcome without
        // starting anything.
        boolean finishNow = true;
        
        switch (view.getId()) {
            case R.id.create_newer:
                if (welcome.receiverRegistered) {
                    welcome.showDialog(100);
                    finishNow = false;
                } else if (AppConfig.createAccountWebUrl != null) {
                    finishNow = false;
                    // Opening the web page leaves Welcome open behind the browser.
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.createAccountWebUrl));
                } else {
                    intent = new Intent(welcome.getApplicationContext(), CreateAccount.class);
                }
                break;
            case R.id.enter:
                Login.loginActive = true;
                intent = new Intent(welcome.getApplicationContext(), Login.class);
                break;
        }
        if (intent != null) {
            welcome.startActivity(intent);
        }
        if (finishNow) {
            welcome.finish();
        }
    }
}
