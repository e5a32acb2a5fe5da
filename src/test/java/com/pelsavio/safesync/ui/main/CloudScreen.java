/*
 * Shared setup for the cloud list tests. The constructor starts the storage server and adds one
 * user, whose home folder the tests fill with files directly. It also initialises prefs, config
 * and HTTP, signs in through DataManager, mounts the SD card and makes FileService bindable. Tests
 * then call open to get a resumed Main, drive it with context, dialog and ok, and poll with
 * waitFor or waitForNames, which run the main looper between checks. stop must follow every test:
 * it destroys the activity, service and server and frees the fixed port for the next instance.
 */
package com.pelsavio.safesync.ui.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hgc.homecloud.R;
import com.pelsavio.safesync.service.FileService;
import com.pelsavio.safesync.task.DataManager;
import com.pelsavio.safesync.ui.Main;
import com.pelsavio.safesync.ui.SDLocalFileList;
import com.pelsavio.safesync.util.AppConfig;
import com.pelsavio.safesync.util.AppPrefs;
import com.pelsavio.safesync.util.HttpManager;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StorageServer;

/**
 * What the cloud browser tests share: the storage server stand-in with one signed-in user, a
 * mounted SD card, FileService ready to bind, and MainTab whose first tab is Main.
 */
final class CloudScreen {
    static final String EMAIL = "main@example.com", PW = "secret12";

    final StorageServer server;
    /** The user's home folder on the server's disk. */
    final File home;
    final File sd;
    final ServiceController<FileService> service;
    /**
     * Set only by open, so stop checks it for null when a test never opened Main.
     */
    ActivityController<Main> tab;
    final Application app = RuntimeEnvironment.getApplication();

    /** Starts the server (root), signs in as SafeSync and Login do, and mounts sd. */
    CloudScreen(File root, File sd) throws Exception {
        server = startServer(root);
        server.addUser(EMAIL, PW);
        home = server.files(EMAIL);
        // Prefs, product config and the HTTP client are set up before the account is stored and
        // before DataManager signs in.
        AppPrefs.init(app);
        AppConfig.loadProductConfig(app);
        HttpManager.init(app);
        // the signed-in account, stored as Login stores it (FileService's session reads it)
        AppPrefs.setCryptKey("CRYPT_KEY_PLACEHOLDER");
        AppPrefs.setAccount(EMAIL);
        AppPrefs.setPassword(PW);
        this.sd = sd;
        ShadowEnvironment.setExternalStorageDirectory(sd.toPath());
        // a new card: the download folder an earlier test's downloaded-files tab kept (statics) is forgotten
        ReflectionHelpers.setStaticField(SDLocalFileList.class, "sdFolderPath", "");
        ReflectionHelpers.setStaticField(SDLocalFileList.class, "cachedFolderPath", "");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Gives the card 100000 blocks, all free and available, for code that queries StatFs on
        // it.
        ShadowStatFs.registerStats(sd, 100000, 100000, 100000);
        // The login handler records the what code of each message it gets. The constructor blocks
        // until one with what 2 arrives, so sign-in has replied before any test starts.
        final List<Integer> got = new ArrayList<Integer>();
        DataManager.setLoginHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                got.add(msg.what);
            }
        });
        DataManager.getInstance().init(app);
        DataManager.signIn(EMAIL, PW);
        waitFor(() -> got.contains(2));
        // FileService is created once per instance. Its binder is registered for that component,
        // so a bindService call from the app gets it directly.
        service = Robolectric.buildService(FileService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileService.class),
                service.get().onBind(null));
    }

    /** The product asset names port 8731; another test run may still hold it for a while. */
    private static StorageServer startServer(File root) throws InterruptedException {
        // Retries once a second while start throws IllegalStateException. On the 301st failure,
        // after about five minutes of sleeping, that exception is rethrown.
        for (int i = 0;; i++) {
            try {
                return StorageServer.start(8731, root);
            } catch (IllegalStateException e) {
                if (i == 300)
                    throw e;
                Thread.sleep(1000);
            }
        }
    }

    /**
     * Main with the intent MainTab gives its first tab (MainTab's TabHost does not come up under
     * Robolectric); it lists the home folder.
     */
    Main open(Intent intent) {
        // setup takes Main through create, start and resume until it is visible. idle then runs
        // what that posted to the main looper.
        tab = Robolectric.buildActivity(Main.class, intent).setup();
        idle();
        return tab.get();
    }

    void stop() {
        if (tab != null)
            tab.pause().stop().destroy();
        service.destroy();
        server.stop();
    }

    static void idle() {
        // Advances the paused main looper by 20 ms, running posted tasks, including delayed ones
        // that fall due within that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Runs the main looper until done holds: jobs post from their own threads. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times, sleeping 30 ms and idling between checks, which gives roughly 15
        // seconds of wall time. The final assert fails the test if the condition still does not
        // hold.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(30);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The names shown in the list, in order. */
    static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A new row is built through getView for every position. Asking for a late row can
            // start a page load, so reading the names can trigger one too.
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.item_name)).getText().toString());
        }
        return names;
    }

    /** Long press on a row of Main's list, then the context menu entry. */
    static void context(Main main, int position, int itemId) {
        ListView list = main.getListView();
        // Calls the long-click listener directly, with a null view and id equal to position, then
        // selects the item as if the context menu had opened.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        main.onContextItemSelected(new RoboMenuItem(itemId));
        idle();
    }

    static AlertDialog dialog() {
        // The cast is unchecked, so this must follow an action that shows an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void ok(AlertDialog d) {
        // The click runs the button's listener, and idle then lets the dismissal and any posted
        // work run.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Waits until the list shows exactly these names. */
    static void waitForNames(ListView list, String... expected) throws InterruptedException {
        // The comparison is exact and ordered, so an extra row, a missing row or a different order
        // all keep it waiting until waitFor gives up.
        waitFor(() -> names(list).equals(java.util.Arrays.asList(expected)));
    }
}
