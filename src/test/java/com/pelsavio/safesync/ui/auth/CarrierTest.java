/*
 * Runs the start and sign-in flows with carrier mode forced on. A shadow of
 * AppConfig.loadProductConfig calls the real method and then sets carrierMode. The base class
 * loads the config before and after every test, so every test here runs in carrier mode.
 * instrumentedPackages lets Robolectric apply that shadow to AppConfig's static method. The tests
 * cover the start dialog, the carrier sign-in and what it stores, the wrong-password toast, and
 * the licence check. That check runs from a receiver through SafeSyncService to a notification.
 */
package com.pelsavio.safesync.ui.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.hgc.homecloud.R;
import com.pelsavio.safesync.ui.AlarmInitReceiver;
import com.pelsavio.safesync.ui.MainTab;
import com.pelsavio.safesync.ui.SafeSync;
import com.pelsavio.safesync.ui.SafeSyncService;
import com.pelsavio.safesync.ui.Welcome;
import com.pelsavio.safesync.util.AppConfig;
import com.pelsavio.safesync.util.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Job 6: the product asset says Verizon=true: start dialog, partner sign-in, the licence check. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CarrierTest.CarrierProduct.class, instrumentedPackages = "com.pelsavio.safesync.util")
public class CarrierTest extends AuthTestBase {

    /** The shipped asset with Verizon=true. */
    @Implements(AppConfig.class)
    public static class CarrierProduct {
        @Implementation
        protected static boolean loadProductConfig(Context context) {
            // Shadow.directlyOn runs the real loader and keeps its result. The flag is set only
            // afterwards, because the real load would overwrite it.
            boolean loaded = Shadow.directlyOn(AppConfig.class, "loadProductConfig",
                    ClassParameter.from(Context.class, context));
            AppConfig.carrierMode = true;
            return loaded;
        }
    }

    @Test
    public void startDialogOkGoesOn() throws Exception {
        open(SafeSync.class);
        // In carrier mode SafeSync opens with this dialog, and its positive button continues to
        // Welcome.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.replace_verizon_app), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitStarted(Welcome.class);
    }

    @Test
    public void partnerSignInStoresTheCarrierAccountAndArmsTheCheck() throws Exception {
        signIn(EMAIL, PASSWORD);
        awaitStarted(MainTab.class);
        assertEquals(EMAIL, AppPrefs.getAccountId());
        assertNotNull(AppPrefs.getAuthKey());
        // The expiry date is stored as four digits, two digits and two digits separated by
        // hyphens.
        assertTrue(AppPrefs.getExpireDate().matches("\\d{4}-\\d\\d-\\d\\d"));
        // Signing in schedules the alarm that later fires the licence check.
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    @Test
    public void wrongPartnerPasswordIsTold() throws Exception {
        signIn(EMAIL, "wrong");
        assertEquals(text(R.string.invalid_account_or_password), awaitToast());
    }

    @Test
    public void refusedLicenceIsToldAndReported() throws Exception {
        // This sets up a remembered, logged-in session without going through Login, before the
        // licence-check broadcast arrives.
        AppPrefs.setLoggedIn(true);
        AppPrefs.setRememberMe(true);
        new AlarmInitReceiver().onReceive(app, new Intent("com.pelsavio.safesync.license.check"));
        // The receiver only asks for SafeSyncService to start. The test takes that intent from the
        // started-service queue and runs the service by hand, because Robolectric does not run it.
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(SafeSyncService.class, started).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The supplier returns null until a notification has been posted, then returns the first
        // one.
        Notification told = await(() -> shadowOf(nm).getAllNotifications().isEmpty() ? null : shadowOf(nm).getAllNotifications().get(0));
        assertEquals(app.getString(R.string.license_expired_notification), shadowOf(told).getContentTitle().toString());
        // The refused licence is saved in preferences as the status this value checks.
        assertEquals(50, AppPrefs.getVcastLicenseStatus());
    }
}
