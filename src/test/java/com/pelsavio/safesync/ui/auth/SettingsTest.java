/*
 * Tests the settings screen after a real sign-in. It shows the account email at once, and the
 * storage usage only after a background request. Changing the cache and image list values writes
 * them straight to preferences. Clicking About or Help starts those screens, and confirming
 * sign-out finishes the screen with a logout result for its caller.
 */
package com.pelsavio.safesync.ui.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.ListPreference;

import com.pelsavio.safesync.ui.About;
import com.pelsavio.safesync.ui.Help;
import com.pelsavio.safesync.ui.MainTab;
import com.pelsavio.safesync.ui.PreferenceSetting;
import com.pelsavio.safesync.util.AppPrefs;
import com.pelsavio.safesync.util.SizeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 5: the settings screen: account and quota from /me, cache size, picture quality, About, Help, sign out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AuthTestBase {

    @Test
    public void showsTheAccountAndAppliesTheChoices() throws Exception {
        signIn(EMAIL, PASSWORD);
        awaitStarted(MainTab.class);
        // Setting the quota to zero means the expected summary can only come from the fresh
        // request the screen makes, not from the value saved at sign-in.
        AppPrefs.setSpaceQuota(0);
        PreferenceSetting settings = open(PreferenceSetting.class);
        assertEquals(EMAIL, settings.findPreference("setting_account_email").getSummary());
        // The expected text uses the same formatter the app uses, so locale and units match.
        String quota = SizeFormatter.formatFileSize(app, 10L << 30);
        await(() -> settings.findPreference("setting_account_usage").getSummary().toString().contains(quota));

        ((ListPreference) settings.findPreference("setting_advanced_cache")).setValue("10");
        assertEquals(10, AppPrefs.getCacheSize());
        assertTrue(AppPrefs.isCacheModeOpened());
        ((ListPreference) settings.findPreference("setting_advanced_cache")).setValue("0");
        assertFalse(AppPrefs.isCacheModeOpened());
        ((ListPreference) settings.findPreference("setting_advanced_image")).setValue("2");
        assertEquals(2, AppPrefs.getPictureQuality());

        // The preference click handler is called directly, with no view click involved.
        settings.onPreferenceClick(settings.findPreference("setting_information_about"));
        awaitStarted(About.class);
        settings.onPreferenceClick(settings.findPreference("setting_information_help"));
        awaitStarted(Help.class);
    }

    @Test
    public void signOutReturnsLogoutToTheCaller() {
        AppPrefs.setLoggedIn(true);
        PreferenceSetting settings = open(PreferenceSetting.class);
        settings.onPreferenceClick(settings.findPreference("setting_account_signout"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the dialog's click posted, which is where the result is set and the
        // screen finishes.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        // The extra is 1 on sign-out, and the default of 0 tells a missing extra apart.
        assertEquals(1, shadowOf(settings).getResultIntent().getIntExtra("logout", 0));
        assertTrue(settings.isFinishing());
    }
}
