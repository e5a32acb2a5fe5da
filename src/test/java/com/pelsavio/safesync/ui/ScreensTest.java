/*
 * Robolectric smoke tests check two things: every layout and menu resource inflates, and each
 * screen that needs no server opens with its expected views. The shared setup runs in a fixed
 * order: mount external storage, initialise preferences, register a real FileService binder for
 * bindService, then load the product asset. Each step feeds the next, because the asset fills the
 * ServerConfig and AppConfig statics that screens read. The screen test opens its activities one
 * after another on the same application, so each later screen sees whatever preference or
 * connectivity state earlier steps left behind.
 */
package com.pelsavio.safesync.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hgc.homecloud.R;
import com.pelsavio.safesync.api.ServerConfig;
import com.pelsavio.safesync.service.FileService;
import com.pelsavio.safesync.util.AppConfig;
import com.pelsavio.safesync.util.AppPrefs;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;

/** Every layout and menu the code names inflates, and each screen that needs no server opens on its layout. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * setup() drives the activity through create, start, post-create, resume and visible, so
     * findViewById works on the returned instance.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * For screens that need no extras, this builds an explicit intent that names the activity
     * class itself.
     */
    private static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** What SafeSync does first: preferences, then the product asset. */
    @Before
    public void start() {
        // Screens that browse local files check the storage state, and without MEDIA_MOUNTED they
        // could take another path instead of showing their layout.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Preferences must exist before the product asset loads and before any activity reads
        // them.
        AppPrefs.init(RuntimeEnvironment.getApplication());
        // TaskTab and SDLocalFileList bind the transfer service.
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), FileService.class);
        // Robolectric does not start services on bindService. This maps FileService's component to
        // the binder of a really created FileService, so the screens' connections receive it.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                bind.getComponent(), Robolectric.buildService(FileService.class, bind).create().get().onBind(bind));
        // The test fails here if the asset cannot be read, because every later assertion relies on
        // the statics it fills.
        assertTrue(AppConfig.loadProductConfig(RuntimeEnvironment.getApplication()));
    }

    /**
     * All server URLs come from the product asset and point at the loopback port the stub server
     * uses, with carrier mode off.
     */
    @Test
    public void productAssetPointsTheAppAtThisMachine() {
        assertEquals("http://127.0.0.1:8731", ServerConfig.baseUrl);
        // The token URL is derived from the same base, so only its prefix is checked.
        assertTrue(ServerConfig.getTokenUrl.startsWith("http://127.0.0.1:8731/UniService/"));
        assertFalse(AppConfig.carrierMode);
        // Login formats the forgot-password link with the locale after the URL is put in.
        String link = String.format(AppConfig.replaceUrlPlaceholders(
                RuntimeEnvironment.getApplication().getString(R.string.forget_password_link)), "en");
        // The placeholder must be replaced before String.format runs. The quoted form checks that
        // the filled-in link, with "en" as the locale, sits inside an attribute value as a whole
        // URL.
        assertTrue(link, link.contains("\"http://127.0.0.1:8731/sso_utility/account/forgot_password?LANG=en\""));
    }

    /**
     * Reflection over the generated R classes means a newly added layout or menu is covered
     * without editing this test.
     */
    @Test
    public void everyLayoutAndMenuInflates() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Some layouts resolve theme attributes while inflating, and the platform's base theme
        // supplies them.
        context.setTheme(android.R.style.Theme);
        LayoutInflater inflater = LayoutInflater.from(context);
        for (Field f : R.layout.class.getFields()) {
            // The field name is the failure message, so a layout that inflates to null is named.
            // Any exception thrown while inflating fails the test directly.
            assertNotNull(f.getName(), inflater.inflate(f.getInt(null), null));
        }
        // A menu resource needs a Menu to inflate into, and a PopupMenu anchored on a bare view
        // supplies one. Every menu is inflated into that same menu, and only the settings item is
        // looked up afterwards.
        PopupMenu popup = new PopupMenu(context, new View(context));
        for (Field f : R.menu.class.getFields()) {
            popup.getMenuInflater().inflate(f.getInt(null), popup.getMenu());
        }
        assertNotNull(popup.getMenu().findItem(R.id.menu_settings));
        // The adapters and ThumbnailLoadTask cast these views' LayoutParams to RelativeLayout.LayoutParams.
        assertTrue(inflater.inflate(R.layout.file_row, null).findViewById(R.id.share_icon).getLayoutParams()
                instanceof RelativeLayout.LayoutParams);
        // The grid icon gets the same check as the row's share icon, because a different parent
        // layout would make those casts throw ClassCastException.
        assertTrue(inflater.inflate(R.layout.grid_item, null).findViewById(R.id.icon).getLayoutParams()
                instanceof RelativeLayout.LayoutParams);
    }

    /**
     * Each screen is checked only for a view that its layout alone provides.
     */
    @Test
    public void screensOpenOnTheirLayouts() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        About about = open(About.class);
        // The build info text is set at runtime, so only its prefix is compared.
        assertTrue(((TextView) about.findViewById(R.id.build_info)).getText().toString().startsWith("Version 1.6"));
        Help help = open(Help.class);
        assertNotNull(help.findViewById(R.id.title_tip));
        // Help loads a page from the assets. Stripping the asset URL prefix and opening that path
        // proves the page exists, because AssetManager.open throws IOException for a missing file.
        String page = Shadows.shadowOf((WebView) help.findViewById(R.id.help)).getLastLoadedUrl();
        app.getAssets().open(page.substring("file:///android_asset/".length())).close();
        assertNotNull(open(CreateAccount_Web.class).findViewById(R.id.browser));
        assertNotNull(open(TaskTab.class).findViewById(R.id.wait_list));
        // Popup posts through a static handler, which must be set before the activity is created.
        Popup.setPopupHandler(new Handler(Looper.getMainLooper()));
        assertNotNull(open(Popup.class).findViewById(R.id.logo));
        // SimpleWebView takes its layout, web view id and URL from these extras, so they must name
        // views that actually exist.
        Intent web = new Intent(app, SimpleWebView.class).putExtra("layout", R.layout.help)
                .putExtra("id", R.id.help).putExtra("url", "file:///android_asset/TMSafeSync_Help.html");
        assertNotNull(open(SimpleWebView.class, web).findViewById(R.id.help));
        // LocalFileList reads its mode from Type and its upload target from Dst. With these extras
        // it shows the multi-upload OK button.
        Intent pick = new Intent(app, LocalFileList.class).putExtra("Type", 4).putExtra("Dst", "/api/v1/");
        assertNotNull(open(LocalFileList.class, pick).findViewById(R.id.upload_multi_ok));
        assertNotNull(open(SDLocalFileList.class).findViewById(R.id.sd_home_btn));
        assertNotNull(open(Welcome.class).findViewById(R.id.create_newer));
        Login login = open(Login.class);
        assertNotNull(login.findViewById(R.id.title_tip));
        assertNotNull(login.findViewById(R.id.rememberme));
        assertNotNull(open(CreateAccount.class).findViewById(R.id.location));
        // With fresh preferences, the cache list's summary shows the default size.
        assertEquals("100 MB", open(PreferenceSetting.class).findPreference("setting_advanced_cache").getSummary());
        MainTab tabs = open(MainTab.class);
        assertNotNull(tabs.findViewById(R.id.title_progress));
        // MainTab builds three tabs, and the first tab's content carries the refresh button.
        assertEquals(3, tabs.getTabWidget().getTabCount());
        assertNotNull(tabs.getTabHost().getCurrentView().findViewById(R.id.refresh_btn));
        // ImageList reads three parallel lists. When all are empty it shows its empty view, and
        // the test checks that view is visible rather than merely present.
        ArrayList<String> none = new ArrayList<String>();
        Intent photos = new Intent(app, ImageList.class).putStringArrayListExtra("uris", none)
                .putStringArrayListExtra("formats", none).putStringArrayListExtra("sharing", none);
        assertTrue(open(ImageList.class, photos).findViewById(R.id.empty).isShown());
        // The offline question shows only with no network.
        Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertNotNull(open(OfflineAsk.class).findViewById(R.id.ask));
    }
}
