/*
 * Exercises file jobs from Main's cloud list, with a home folder that start seeds with a.txt of 1
 * byte and song.mp3 of 10 bytes. The tests open files, create, rename and delete entries, share
 * with a password and expiry and then unshare, and search and sort. Opening a text file downloads
 * it and views the copy, while opening audio hands over a stream URL. Dialog inputs are always
 * reached through the current dialog. Every server-side change is confirmed by waiting for the
 * list or by checking the files on the server's disk.
 */
package com.pelsavio.safesync.ui.main;

import static com.pelsavio.safesync.ui.main.CloudScreen.dialog;
import static com.pelsavio.safesync.ui.main.CloudScreen.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import com.hgc.homecloud.R;
import com.pelsavio.safesync.ui.ImageList;
import com.pelsavio.safesync.ui.Main;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2-5 from the cloud list: open, create/rename/delete, share/unshare, search and sort. */
@RunWith(RobolectricTestRunner.class)
public class FileJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private CloudScreen screen;
    private Main main;
    private ListView list;

    @Before
    public void start() throws Exception {
        screen = new CloudScreen(tmp.newFolder(), tmp.newFolder());
        write("a.txt", 1);
        write("song.mp3", 10);
        main = screen.open(new Intent());
        list = main.getListView();
        CloudScreen.waitForNames(list, "a.txt", "song.mp3");
    }

    @After
    public void stop() {
        screen.stop();
    }

    /**
     * Writes size zero bytes straight into the home folder on the server's disk, so the sizes are
     * known for the download and sort checks.
     */
    private void write(String name, int size) throws Exception {
        FileOutputStream out = new FileOutputStream(new File(screen.home, name));
        out.write(new byte[size]);
        out.close();
    }

    private void context(int position, int itemId) {
        CloudScreen.context(main, position, itemId);
    }

    /** The options menu's search, with this word. */
    private void search(String word) {
        // The search dialog uses the download_name field for the query, then ok runs the search.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_search));
        ((EditText) dialog().findViewById(R.id.download_name)).setText(word);
        ok(dialog());
    }

    @Test
    public void openFileDownloadsThenViewsAndStreamsMedia() throws Exception {
        // Tapping a text file shows a progress dialog, downloads the file and starts ACTION_VIEW
        // on the local copy. That copy's length of 1 byte matches a.txt.
        list.performItemClick(null, 0, 0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        CloudScreen.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        assertEquals(1, new File(view.getData().getPath()).length());

        // An audio file is not downloaded: it is handed over as an http URL on the local server
        // that carries an _auth parameter.
        list.performItemClick(null, 1, 1);
        CloudScreen.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent stream = shadowOf(main).getNextStartedActivity();
        assertEquals("audio/*", stream.getType());
        assertTrue(stream.getDataString(), stream.getDataString().startsWith("http://127.0.0.1:8731/"));
        assertTrue(stream.getDataString(), stream.getDataString().contains("_auth="));
    }

    @Test
    public void openImageShowsTheFolderPhotos() throws Exception {
        write("p.jpg", 3);
        main.findViewById(R.id.refresh_btn).performClick();
        CloudScreen.waitForNames(list, "a.txt", "p.jpg", "song.mp3");
        // Row 1 is p.jpg. An image opens ImageList with uris for the folder's pictures, of which
        // there is only one here.
        list.performItemClick(null, 1, 1);
        Intent photos = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageList.class.getName(), photos.getComponent().getClassName());
        assertEquals(1, photos.getStringArrayListExtra("uris").size());
        assertTrue(photos.getStringArrayListExtra("uris").get(0).endsWith("p.jpg"));
    }

    @Test
    public void createRenameDelete() throws Exception {
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_create_folder));
        AlertDialog create = dialog();
        EditText name = (EditText) create.findViewById(R.id.download_name);
        // The slash is dropped as the name is typed and a toast warns that it is invalid, which
        // leaves NewDir.
        name.setText("New/Dir");
        assertEquals("NewDir", name.getText().toString());
        assertEquals(main.getString(R.string.name_invalid), ShadowToast.getTextOfLatestToast());
        ok(create);
        CloudScreen.waitForNames(list, "NewDir", "a.txt", "song.mp3");

        context(1, R.id.main_ctx_rename);
        AlertDialog rename = dialog();
        EditText renameInput = (EditText) rename.findViewById(R.id.download_name);
        // Rename shows the name without its extension and keeps .txt on save, so typing memo gives
        // memo.txt.
        assertEquals("a", renameInput.getText().toString());
        renameInput.setText("memo");
        ok(rename);
        CloudScreen.waitForNames(list, "NewDir", "memo.txt", "song.mp3");
        assertTrue(new File(screen.home, "memo.txt").exists());

        // NewDir is row 0, and deleting it must also remove the folder from the server's disk.
        context(0, R.id.main_ctx_delete);
        ok(dialog());
        CloudScreen.waitForNames(list, "memo.txt", "song.mp3");
        assertFalse(new File(screen.home, "NewDir").exists());
    }

    @Test
    public void shareWithPasswordAndExpiryThenUnshare() throws Exception {
        context(0, R.id.main_ctx_share);
        AlertDialog share = dialog();
        DatePicker date = (DatePicker) share.findViewById(R.id.share_expiry_date);
        ((CheckBox) share.findViewById(R.id.share_expiry_check)).setChecked(true);
        // An expiry two days in the past is refused with a toast, and the dialog stays open for
        // correction.
        Calendar past = Calendar.getInstance();
        past.add(Calendar.DAY_OF_MONTH, -2);
        date.updateDate(past.get(Calendar.YEAR), past.get(Calendar.MONTH), past.get(Calendar.DAY_OF_MONTH));
        ok(share);
        assertEquals(main.getString(R.string.share_expires_invalid), ShadowToast.getTextOfLatestToast());
        assertTrue("a past date keeps the dialog open", share.isShowing());

        // The same day one year later is accepted as an expiry.
        date.updateDate(past.get(Calendar.YEAR) + 1, past.get(Calendar.MONTH), past.get(Calendar.DAY_OF_MONTH));
        ((CheckBox) share.findViewById(R.id.share_password_check)).setChecked(true);
        // The password holds a space, &, # and %, all of which need escaping in a URL. The link
        // must open with it encoded, and it must not appear in any log line, raw or encoded.
        String password = "pw 1&2#3%";
        ((EditText) share.findViewById(R.id.share_password)).setText(password);
        ok(share);
        // link scans the shown dialogs, so this waits for the share reply to open the link dialog.
        CloudScreen.waitFor(() -> link() != null);
        assertTrue(link(), link().startsWith("http://127.0.0.1:8731/"));
        HttpURLConnection open = (HttpURLConnection) new URL(link() + "?password=" + Uri.encode(password)).openConnection();
        assertEquals("the link opens with the password as typed", 200, open.getResponseCode());
        for (ShadowLog.LogItem log : ShadowLog.getLogs())
            assertFalse(log.msg, log.msg.contains(password) || log.msg.contains(Uri.encode(password)));
        // The shared row shows its share icon, and unshare hides it as INVISIBLE rather than GONE.
        CloudScreen.waitFor(() -> shareIcon(0) == View.VISIBLE);

        context(0, R.id.main_ctx_unshare);
        CloudScreen.waitFor(() -> shareIcon(0) == View.INVISIBLE);
    }

    /** The message of the link dialog, once shown. */
    private static String link() {
        // Progress dialogs are skipped and only a message starting with http counts, so the share
        // dialog and other alerts are ignored.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && shadowOf((AlertDialog) d).getMessage() != null
                    && shadowOf((AlertDialog) d).getMessage().toString().startsWith("http"))
                return shadowOf((AlertDialog) d).getMessage().toString();
        return null;
    }

    private int shareIcon(int position) {
        // Builds a new row view for the position, so the icon reflects the adapter's current data.
        return list.getAdapter().getView(position, null, list).findViewById(R.id.share_icon).getVisibility();
    }

    @Test
    public void searchAndSort() throws Exception {
        new File(screen.home, "Docs").mkdirs();
        // alpha.txt is 5000 bytes and sits inside Docs, so only a search started from the home
        // folder finds it there.
        write("Docs/alpha.txt", 5000);
        main.findViewById(R.id.refresh_btn).performClick();
        CloudScreen.waitForNames(list, "Docs", "a.txt", "song.mp3");

        search("a");
        CloudScreen.waitFor(() -> CloudScreen.names(list).contains("alpha.txt"));
        // song.mp3 contains no letter a, so it is absent from the results.
        assertFalse(CloudScreen.names(list).contains("song.mp3"));

        // Back leaves the results and brings back the folder listing.
        main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        CloudScreen.waitForNames(list, "Docs", "a.txt", "song.mp3");
        main.findViewById(R.id.sort_btn).performClick();
        AlertDialog sort = dialog();
        // Picks the third sort option. The expected order keeps Docs first and puts the 10-byte
        // song.mp3 before the 1-byte a.txt.
        sort.getListView().performItemClick(null, 2, 2);
        ok(sort);
        assertEquals(java.util.Arrays.asList("Docs", "song.mp3", "a.txt"), CloudScreen.names(list));
    }

    @Test
    public void searchInAFolderFindsOnlyWhatIsBelowIt() throws Exception {
        // alpha files sit at three depths, and only the two at or below Docs may match a search
        // started inside Docs.
        new File(screen.home, "Docs/Old").mkdirs();
        write("alpha1.txt", 1);
        write("Docs/alpha.txt", 1);
        write("Docs/Old/alpha2.txt", 1);
        main.findViewById(R.id.refresh_btn).performClick();
        CloudScreen.waitForNames(list, "Docs", "a.txt", "alpha1.txt", "song.mp3");
        list.performItemClick(null, 0, 0);
        CloudScreen.waitForNames(list, "Old", "alpha.txt");

        search("alpha");
        // waitForNames also checks order, so the results must come as alpha2.txt, then alpha.txt.
        CloudScreen.waitForNames(list, "alpha2.txt", "alpha.txt");

        main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        CloudScreen.waitForNames(list, "Old", "alpha.txt");
        // A search inside Docs finds nothing here, even though song.mp3 exists in the home folder.
        search("song");
        CloudScreen.waitForNames(list);
    }
}
