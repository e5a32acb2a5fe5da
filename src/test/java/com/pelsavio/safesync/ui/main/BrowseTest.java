/*
 * Checks navigation in Main's cloud list against real files on the server's disk: opening a folder
 * from its row, going back with the back button, picking up a new file with refresh, and loading a
 * second page. Each step waits on CloudScreen.waitForNames because listings load off the main
 * thread.
 */
package com.pelsavio.safesync.ui.main;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.hgc.homecloud.R;
import com.pelsavio.safesync.ui.Main;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the home folder listed, open a folder, back, refresh, next page. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private CloudScreen screen;

    @Before
    public void start() throws Exception {
        screen = new CloudScreen(tmp.newFolder(), tmp.newFolder());
    }

    @After
    public void stop() {
        screen.stop();
    }

    @Test
    public void browseOpenBackRefresh() throws Exception {
        // Docs sorts ahead of b.txt, so row 0 is the folder that the click below opens.
        new File(screen.home, "Docs").mkdirs();
        new FileOutputStream(new File(screen.home, "Docs/a.txt")).close();
        new FileOutputStream(new File(screen.home, "b.txt")).close();
        Main main = screen.open(new Intent());
        ListView list = main.getListView();
        CloudScreen.waitForNames(list, "Docs", "b.txt");

        list.performItemClick(null, 0, 0);
        CloudScreen.waitForNames(list, "a.txt");
        assertEquals("Docs", ((TextView) main.findViewById(R.id.cur_folder)).getText().toString());

        main.findViewById(R.id.back_btn).performClick();
        CloudScreen.waitForNames(list, "Docs", "b.txt");

        new FileOutputStream(new File(screen.home, "c.txt")).close();
        main.findViewById(R.id.refresh_btn).performClick();
        CloudScreen.waitForNames(list, "Docs", "b.txt", "c.txt");

        // 100 rows a page: showing row 99 of the last page loads the next one
        for (int i = 0; i < 100; i++)
            new FileOutputStream(new File(screen.home, String.format("f%03d.txt", i))).close();
        // Docs, b.txt, c.txt and f000 to f099 make 103 entries. The refresh fills only 100 rows,
        // and the getView call for row 99 loads the remaining 3.
        main.findViewById(R.id.refresh_btn).performClick();
        CloudScreen.waitFor(() -> list.getAdapter().getCount() == 100);
        list.getAdapter().getView(99, null, list);
        CloudScreen.waitFor(() -> list.getAdapter().getCount() == 103);
    }
}
