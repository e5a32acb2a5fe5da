/*
 * Drives Main against a running storage server through CloudScreen, with three empty files x.txt,
 * y.txt and z.txt listed in the home folder before each test. One test deletes all three, then
 * restores, deletes for good and empties from the recycle bin; the other drops the network and
 * then signs out. Every action goes through a long-press context menu or an options item, followed
 * by the positive button of the latest dialog. The list is then polled until it shows the expected
 * names, because the jobs finish on other threads.
 */
package com.pelsavio.safesync.ui.main;

import static com.pelsavio.safesync.ui.main.CloudScreen.dialog;
import static com.pelsavio.safesync.ui.main.CloudScreen.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.hgc.homecloud.R;
import com.pelsavio.safesync.ui.Main;
import com.pelsavio.safesync.ui.OfflineAsk;
import com.pelsavio.safesync.ui.Welcome;
import com.pelsavio.safesync.util.AppPrefs;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 8 and 9: the recycle bin, then offline listings and sign out. */
@RunWith(RobolectricTestRunner.class)
public class BinOfflineTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private CloudScreen screen;
    private Main main;
    private ListView list;

    @Before
    public void start() throws Exception {
        // The first temporary folder becomes the server root and the second the mounted SD card.
        screen = new CloudScreen(tmp.newFolder(), tmp.newFolder());
        for (String name : new String[] { "x.txt", "y.txt", "z.txt" })
            new FileOutputStream(new File(screen.home, name)).close();
        main = screen.open(new Intent());
        list = main.getListView();
        CloudScreen.waitForNames(list, "x.txt", "y.txt", "z.txt");
    }

    @After
    public void stop() {
        screen.stop();
    }

    private void context(int position, int itemId) {
        CloudScreen.context(main, position, itemId);
    }

    @Test
    public void recycleBinRestoreDeleteForeverEmpty() throws Exception {
        // Deleting row 0 three times works because the listing stays in name order: once x.txt is
        // gone, y.txt moves up to row 0, and then z.txt does.
        context(0, R.id.main_ctx_delete);
        ok(dialog());
        CloudScreen.waitForNames(list, "y.txt", "z.txt");
        context(0, R.id.main_ctx_delete);
        ok(dialog());
        CloudScreen.waitForNames(list, "z.txt");
        context(0, R.id.main_ctx_delete);
        ok(dialog());
        CloudScreen.waitForNames(list);

        // The bin lists all three deleted files, but their order there is not assumed, so the
        // position of x.txt is looked up before restoring it.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_recycle_bin));
        CloudScreen.waitFor(() -> CloudScreen.names(list).size() == 3);
        int x = CloudScreen.names(list).indexOf("x.txt");
        context(x, R.id.main_ctx_restore);
        CloudScreen.waitFor(() -> CloudScreen.names(list).size() == 2 && !CloudScreen.names(list).contains("x.txt"));
        // Restore must put the file back on the server's disk, not just take it off the bin list.
        assertTrue(new File(screen.home, "x.txt").exists());

        // Row 0 of the two files left is removed for good, then empty bin clears the last one.
        // Both ask for confirmation first.
        context(0, R.id.main_ctx_delete_forever);
        ok(dialog());
        CloudScreen.waitFor(() -> CloudScreen.names(list).size() == 1);
        context(0, R.id.main_ctx_empty_bin);
        ok(dialog());
        CloudScreen.waitForNames(list);

        // Back leaves the bin for the home listing, where only the restored x.txt remains.
        main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        CloudScreen.waitForNames(list, "x.txt");
    }

    @Test
    public void offlineShowsTheCachedListingThenSignOut() throws Exception {
        // new.txt is written after the listing has loaded, so the three cached names asserted
        // below must be shown without it.
        new FileOutputStream(new File(screen.home, "new.txt")).close();
        // The flag is a static shared by all tests in the JVM, so it is reset before the network
        // is dropped.
        OfflineAsk.isShowing = false;
        ConnectivityManager cm = (ConnectivityManager) screen.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network plus the connectivity broadcast puts the app offline, and Main
        // answers by starting OfflineAsk.
        shadowOf(cm).setActiveNetworkInfo(null);
        screen.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        CloudScreen.idle();
        assertEquals(OfflineAsk.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Waits for the latest dialog to close before the list is read.
        CloudScreen.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(java.util.Arrays.asList("x.txt", "y.txt", "z.txt"), CloudScreen.names(list));

        // Sign out needs confirmation. After it, Welcome is started, the login flag and stored
        // cookies are cleared, and Main is finishing.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_log_out));
        ok(dialog());
        assertEquals(Welcome.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(AppPrefs.isLoggedIn());
        assertNull("the session cookie is gone", AppPrefs.getCookies());
        assertTrue(main.isFinishing());
    }
}
