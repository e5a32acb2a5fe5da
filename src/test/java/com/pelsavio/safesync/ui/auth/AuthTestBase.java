/*
 * Shared base for the sign-in tests. It starts one stub storage server per test class on the fixed
 * port the product asset names, and registers one known account on it. It also provides helpers to
 * open screens, type into fields, click, and wait for results from background jobs. Before each
 * test it initialises preferences, the product config and HttpManager in that order. After each
 * test it reloads the config, so static changes a test made do not leak into the next one. The
 * waiting helpers pump the main looper, because background jobs report back through messages
 * posted to it.
 */
package com.pelsavio.safesync.ui.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.hgc.homecloud.R;
import com.pelsavio.safesync.api.ServerConfig;
import com.pelsavio.safesync.ui.Login;
import com.pelsavio.safesync.util.AppConfig;
import com.pelsavio.safesync.util.AppPrefs;
import com.pelsavio.safesync.util.HttpManager;

import java.io.File;
import java.nio.file.Files;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StorageServer;

/** The server replacement on the port assets/product names, one known account, and waiting for jobs. */
abstract class AuthTestBase {
    /**
     * The startServer setup registers this account, so tests can sign in with it or expect
     * "already exists" when creating it again.
     */
    static final String EMAIL = "ann@example.com";
    static final String PASSWORD = "Secret123!";
    /**
     * The server is static so there is one per test class. A null value means "not yet started",
     * which is what the start loop tests for.
     */
    static StorageServer server;
    Application app;
    /** The server address assets/product names. */
    String host;

    @BeforeClass
    public static void startServer() throws Exception {
        // The port is the one assets/product names; another run on this machine may hold it for a while.
        File root = Files.createTempDirectory("auth").toFile();
        // The start is retried up to 601 times, 500 ms apart, which is about five minutes. After
        // the last failure the IllegalStateException is rethrown.
        for (int tries = 0; server == null; tries++) {
            try {
                server = StorageServer.start(8731, root);
            } catch (IllegalStateException busy) {
                if (tries == 600) {
                    throw busy;
                }
                Thread.sleep(500);
            }
        }
        server.addUser(EMAIL, PASSWORD);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // Resetting to null lets the next test class's start loop run again.
        server = null;
    }

    @Before
    public void setUpApp() {
        app = RuntimeEnvironment.getApplication();
        AppPrefs.init(app);
        AppConfig.loadProductConfig(app);
        // The host is captured after the asset loads. Tests compare it with what Login stores, or
        // derive an unreachable address from it.
        host = ServerConfig.hostName;
        HttpManager.init(app);
    }

    /** Settings a test changed (server address, carrier mode...) go back to the product asset's. */
    @After
    public void restoreProduct() {
        // This reload undoes static changes such as ServerConfig.hostName or
        // AppConfig.carrierMode. In CarrierTest a shadow wraps this call, so carrier mode is
        // switched back on after the reload.
        AppConfig.loadProductConfig(app);
    }

    /**
     * The method is static so that helpers and subclasses can pass their own intents, for example
     * a started intent to reopen a screen with the same extras.
     */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(app, type));
    }

    /** Runs the main looper until the background jobs' messages give a value (30 s at most). */
    static <T> T await(Supplier<T> value) throws InterruptedException {
        // The loop polls every 20 ms for up to 30 s, idling the main looper before each read. Both
        // null and Boolean.FALSE mean "not ready", so a Boolean supplier works as a condition. For
        // example, getNextStartedActivity yields null until the screen is started and then yields
        // the intent.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = value.get();
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
        }
        // fail throws, so the following return exists only to satisfy the compiler.
        fail("timed out");
        return null;
    }

    Intent awaitStarted(Class<?> screen) throws InterruptedException {
        // Each call takes the next intent off Robolectric's started-activity queue. A test that
        // expects two screens must therefore await them in the order they start.
        Intent started = await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }

    static String awaitToast() throws InterruptedException {
        return await(ShadowToast::getTextOfLatestToast);
    }

    /** Types the account into Login and presses OK. */
    Login signIn(String email, String password) {
        // Every call opens a fresh Login, so repeated sign-ins in one test do not share field
        // contents.
        Login login = open(Login.class);
        type(login, R.id.username, email);
        type(login, R.id.password, password);
        click(login, R.id.ok);
        return login;
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
        // Idling the main looper runs the work the click handler posted before the test checks
        // anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    String text(int resId) {
        // Expected messages are built the same way the app fills in the product name and URLs, so
        // they match the text the user sees.
        return AppConfig.replaceUrlPlaceholders(AppConfig.replaceProductName(app.getString(resId)));
    }

}
