/*
 * Tests Welcome's two buttons. Enter opens Login and finishes Welcome, and the new-user button
 * opens the account form. In carrier mode, new-user asks for confirmation first and then opens the
 * web sign-up. Welcome registers a receiver whose broadcasts are scoped by the app's package name
 * as a category. One broadcast reports a network error as a dialog, and the other finishes sign-up
 * by signing in and opening MainTab.
 */
package com.pelsavio.safesync.ui.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.hgc.homecloud.R;
import com.pelsavio.safesync.ui.CreateAccount;
import com.pelsavio.safesync.ui.CreateAccount_Web;
import com.pelsavio.safesync.ui.Login;
import com.pelsavio.safesync.ui.MainTab;
import com.pelsavio.safesync.ui.Welcome;
import com.pelsavio.safesync.util.AppConfig;
import com.pelsavio.safesync.util.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 2: Welcome's buttons, and the account-creation receiver it registers in carrier mode. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest extends AuthTestBase {

    @Test
    public void enterOpensLoginAndNewUserOpensTheForm() throws Exception {
        Welcome welcome = open(Welcome.class);
        click(welcome, R.id.enter);
        awaitStarted(Login.class);
        assertTrue(welcome.isFinishing());
        // A fresh Welcome is opened because the first one has finished.
        click(open(Welcome.class), R.id.create_newer);
        awaitStarted(CreateAccount.class);
    }

    @Test
    public void carrierSignUpResultsReachItsReceiver() throws Exception {
        // Carrier mode is set directly, and restoreProduct resets it after the test.
        AppConfig.carrierMode = true;
        click(open(Welcome.class), R.id.create_newer);
        // In carrier mode the new-user button asks for confirmation before opening the web
        // sign-up.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitStarted(CreateAccount_Web.class);

        // The package category matches the filter Welcome registered with, so the broadcast
        // reaches its receiver.
        app.sendBroadcast(new Intent("com.safesync.createaccount.net.error").addCategory(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.create_account_server_unreachable), shadowOf(error).getMessage().toString());

        // The account is stored before the success broadcast, which carries no extras.
        AppPrefs.setAccount(EMAIL);
        app.sendBroadcast(new Intent("com.safesync.createaccount").addCategory(app.getPackageName()));
        awaitStarted(MainTab.class);
        assertTrue(AppPrefs.isLoggedIn());
        // The saved server address is the host that the product asset names.
        assertEquals(host, AppPrefs.getServerAddress());
    }
}
