/*
 * Signs in through the Login screen, then acts out a process restart by clearing HttpManager's
 * cookies and client before running SafeSync. SafeSync must start MainTab from the remembered
 * session alone. The cloud tab's list must then show the home folder. A new intent that names a
 * folder must switch that tab to the folder.
 */
package com.pelsavio.safesync.ui.main;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.hgc.homecloud.R;
import com.pelsavio.safesync.ui.Login;
import com.pelsavio.safesync.ui.MainTab;
import com.pelsavio.safesync.ui.SafeSync;
import com.pelsavio.safesync.util.HttpManager;

import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 1: a session remembered at sign-in lists the home folder in MainTab after a restart. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private CloudScreen screen;

    @After
    public void stop() {
        screen.stop();
    }

    /**
     * Polls the application's started activities. The array lets the lambda keep the first intent
     * it finds, since getNextStartedActivity consumes it.
     */
    private Intent started() throws InterruptedException {
        Intent[] next = new Intent[1];
        CloudScreen.waitFor(() -> next[0] != null || (next[0] = shadowOf(screen.app).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void rememberedSessionListsHomeAfterRestart() throws Exception {
        screen = new CloudScreen(tmp.newFolder(), tmp.newFolder());
        new File(screen.home, "b.txt").createNewFile();
        new File(screen.home, "Docs").mkdir();
        new File(screen.home, "Docs/a.txt").createNewFile();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((TextView) login.findViewById(R.id.username)).setText(CloudScreen.EMAIL);
        ((TextView) login.findViewById(R.id.password)).setText(CloudScreen.PW);
        login.findViewById(R.id.ok).performClick();
        // Consumes the activity Login started, so the next call returns what SafeSync starts.
        started();

        // a new process: no client, an empty cookie store
        HttpManager.clearCookies();
        HttpManager.client = null;
        Robolectric.buildActivity(SafeSync.class).setup();
        // MainTab is built from the intent SafeSync started, so the extras it was given reach it.
        ActivityController<MainTab> tabs = Robolectric.buildActivity(MainTab.class, started()).setup();
        // The current tab's view holds the cloud list under android.R.id.list.
        ListView list = tabs.get().getTabHost().getCurrentView().findViewById(android.R.id.list);
        CloudScreen.waitForNames(list, "Docs", "b.txt");

        // started again while it runs, for a folder: the cloud tab opens that folder
        tabs.newIntent(new Intent().putExtra("dir", "/api/v1/:home:rootfolder/Docs/"));
        CloudScreen.waitForNames(tabs.get().getTabHost().getCurrentView().findViewById(android.R.id.list), "a.txt");
        tabs.pause().stop().destroy();
    }
}
