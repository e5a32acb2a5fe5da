/*
 * Runs the photo screens under Robolectric against a StorageServer on a local port, which holds
 * one user with two JPEGs in a "Photos" folder. Setup signs in through DataManager and waits for
 * the login message. Each test then lists the folder through DataManager, builds the extras
 * ImageList expects from its image nodes, and drives the thumbnail grid, the ImageBrowser viewer
 * or the share dialog. Worker threads post to the main looper, so waitFor alternates real sleeps
 * with idling Robolectric's main looper until a condition holds. Results reach the tests through
 * the shared recorder Handler and the got list.
 */
package com.pelsavio.safesync.ui.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.hgc.homecloud.R;
import com.pelsavio.safesync.api.CloudFile;
import com.pelsavio.safesync.api.FileInfo2;
import com.pelsavio.safesync.task.DataManager;
import com.pelsavio.safesync.task.JobPayload;
import com.pelsavio.safesync.ui.ImageBrowser;
import com.pelsavio.safesync.ui.ImageList;
import com.pelsavio.safesync.util.AppConfig;
import com.pelsavio.safesync.util.AppPrefs;
import com.pelsavio.safesync.util.HttpManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import stubserver.StorageServer;

/** The photo jobs against the storage server stand-in: thumbnail grid, full-screen viewer, share link. */
@RunWith(RobolectricTestRunner.class)
public class PhotosTest {
    /**
     * The server user is created with these values and the app signs in with them, so the two must
     * stay the same.
     */
    private static final String EMAIL = "photos@example.com", PW = "secret12";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StorageServer server;
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Holds the messages the recorder has handled since await last cleared it; it is filled only
     * while the tests idle the main looper.
     */
    private final List<Message> got = new ArrayList<Message>();
    private final Handler recorder = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Stores a copy because the looper may recycle the original Message after dispatch,
            // which would clear its what and obj.
            Message copy = new Message();
            copy.copyFrom(msg);
            got.add(copy);
        }
    };

    /** A folder "Photos" with a 400x300 and a 300x500 picture, and the app signed in. */
    @Before
    public void signIn() throws Exception {
        File root = tmp.newFolder();
        // Retries the start every 2 seconds while the port is taken, and fails the test once 60
        // tries have failed, which is about two minutes.
        for (int tries = 0; server == null; tries++) {
            try {
                server = StorageServer.start(8731, root);
            } catch (IllegalStateException busy) {
                // another test run on this machine holds the port
                assertTrue(tries < 60);
                Thread.sleep(2000);
            }
        }
        server.addUser(EMAIL, PW);
        File photos = new File(server.files(EMAIL), "Photos");
        photos.mkdirs();
        // Later assertions rely on these sizes: the first picture is 400 wide and the second is
        // 300 wide.
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpeg", new File(photos, "a.jpg"));
        ImageIO.write(new BufferedImage(300, 500, BufferedImage.TYPE_INT_RGB), "jpeg", new File(photos, "b.jpg"));
        // taken with the camera turned: shown turned by 90 degrees
        ExifInterface exif = new ExifInterface(new File(photos, "b.jpg").getPath());
        // The tag is written after the JPEG exists, and saveAttributes rewrites that same file.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // a device with a mounted SD card, where the cache lives
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 1<<20 (1,048,576) total, free and available blocks for the external storage
        // directory, so free-space checks find room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        AppPrefs.init(app);
        AppConfig.loadProductConfig(app);
        HttpManager.init(app);
        DataManager.getInstance().init(app);
        // The login handler must be set before signIn so that the result message lands in got.
        DataManager.setLoginHandler(recorder);
        DataManager.signIn(EMAIL, PW);
        // A queued message is not handled until waitFor idles the looper, so await clearing got
        // first loses nothing; what 2 is the value this test treats as a successful sign-in.
        assertEquals("signed in", 2, await(2).what);
    }

    @After
    public void stop() {
        // The server is null when start never succeeded, for example when the retry assertion
        // failed.
        if (server != null)
            server.stop();
    }

    private void waitFor(String what, BooleanSupplier done) {
        // The deadline is 15 seconds of wall-clock time. Each pass idles the looper by 20 ms of
        // its own clock and sleeps 20 ms of real time so that worker threads can progress.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            // The condition is checked before each idle, and a timeout fails the test with the
            // name of what it was waiting for.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of letting the wait continue silently.
                throw new AssertionError(e);
            }
        }
    }

    private Message await(int what) {
        // Returns only the first message; any later ones stay in got until the next await clears
        // them.
        got.clear();
        waitFor("message " + what, () -> !got.isEmpty());
        return got.get(0);
    }

    /** What Main hands ImageList: the image nodes of the listed folder. */
    private Intent photosFolder() {
        FileInfo2 folder = new FileInfo2();
        // The folder is identified by its API path. listDir answers the recorder with what 3, and
        // the JobPayload's data is the folder as a CloudFile.
        folder.setUri("/api/v1/:home:rootfolder/Photos/");
        // Points DataManager's handler at the recorder before listing, otherwise the listing
        // result would not reach got.
        DataManager.setHandler(recorder);
        DataManager.getInstance().listDir(folder, 1, true);
        CloudFile dir = (CloudFile) ((JobPayload) await(3).obj).getData();
        ArrayList<String> uris = new ArrayList<String>(), formats = new ArrayList<String>(),
                sharing = new ArrayList<String>();
        // Only image nodes are kept, and the three lists stay index-aligned: position i in each
        // list belongs to the same picture.
        for (Object o : dir.getChildren()) {
            FileInfo2 node = (FileInfo2) o;
            if (node.isImage()) {
                uris.add(node.getUri());
                formats.add(node.getFormatsUri());
                sharing.add(node.getSharingUri());
            }
        }
        return new Intent(app, ImageList.class).putStringArrayListExtra("uris", uris)
                .putStringArrayListExtra("formats", formats).putStringArrayListExtra("sharing", sharing);
    }

    private static Bitmap shown(ImageView view) {
        Drawable d = view.getDrawable();
        // Returns null when there is no drawable or it is not a bitmap, and waitFor treats that as
        // not yet loaded.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    private GridView openGrid(ImageList list) {
        GridView grid = (GridView) list.findViewById(R.id.image_grid);
        // Both cells must exist and both icons must hold bitmaps. The grid only has children after
        // setup has laid it out.
        waitFor("both thumbnails", () -> grid.getChildCount() == 2
                && shown((ImageView) grid.getChildAt(0).findViewById(R.id.icon)) != null
                && shown((ImageView) grid.getChildAt(1).findViewById(R.id.icon)) != null);
        return grid;
    }

    @Test
    public void gridShowsEachImageAsItsThumbnail() {
        ImageList list = Robolectric.buildActivity(ImageList.class, photosFolder()).setup().get();
        GridView grid = openGrid(list);
        // The server's thumbnails are at most 160 px: the cells show them, not the pictures.
        assertEquals(160, shown((ImageView) grid.getChildAt(0).findViewById(R.id.icon)).getWidth());
        // Scaling 300x500 so that its longer side is 160 gives 300 * 160 / 500 = 96. The 400x300
        // picture likewise becomes 160x120.
        assertEquals(96, shown((ImageView) grid.getChildAt(1).findViewById(R.id.icon)).getWidth());
        // The latest dialog must exist and be hidden; a null latest dialog fails here with a
        // NullPointerException.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    private static MotionEvent touch(long down, long at, int action, float... xy) {
        // The coordinates come in x,y pairs, one pair per pointer, with ids 0..n-1. A trailing odd
        // value is dropped by the integer division.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // The remaining arguments give a meta and button state of 0, precision 1, and device, edge
        // flags, source and flags of 0.
        return MotionEvent.obtain(down, at, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** The image's zoom, whatever its turn. */
    private static float scale(ImageView view) {
        float[] v = new float[9];
        view.getImageMatrix().getValues(v);
        // With zoom s and turn θ, the matrix holds s·cosθ and s·sinθ in these two cells, so hypot
        // returns s. For a 90-degree turn, MSCALE_X is 0 and MSKEW_Y alone carries the zoom.
        return (float) Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]);
    }

    @Test
    public void tapOpensFullImageFlingShowsNextPinchZooms() {
        ImageList list = Robolectric.buildActivity(ImageList.class, photosFolder()).setup().get();
        GridView grid = openGrid(list);
        // A click on cell 0, the 400-wide picture, starts ImageBrowser. Idling lets the click run
        // before the started intent is read.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(list).getNextStartedActivity();
        // Robolectric records the intent but does not launch it, so the browser is built from that
        // intent here.
        ImageBrowser browser = Robolectric.buildActivity(ImageBrowser.class, open).setup().get();
        // The viewer's ImageView is taken as the first child of the content root.
        ImageView image = (ImageView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        waitFor("the first picture", () -> shown(image) != null);
        assertEquals(400, shown(image).getWidth());

        long t = SystemClock.uptimeMillis();
        // A 250 px leftward swipe at the same height within 40 ms is handled as a fling to the
        // next picture.
        browser.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, 300, 200));
        browser.dispatchTouchEvent(touch(t, t + 20, MotionEvent.ACTION_MOVE, 200, 200));
        browser.dispatchTouchEvent(touch(t, t + 40, MotionEvent.ACTION_UP, 50, 200));
        // The next picture is b.jpg, which is 300 wide.
        waitFor("the next picture", () -> shown(image) != null && shown(image).getWidth() == 300);

        float before = scale(image);
        browser.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, 100, 200));
        // The pointer index sits in bits 8 and up of the action, so 1 << 8 marks the second finger
        // (index 1) going down at x 200.
        browser.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 100, 200, 200, 200));
        // The fingers go from 100 px apart (100 and 200) to 200 px apart (50 and 250), a spread by
        // a factor of 2, so the zoom must double within 0.01.
        browser.dispatchTouchEvent(touch(t, t + 50, MotionEvent.ACTION_MOVE, 50, 200, 250, 200));
        assertEquals(before * 2, scale(image), 0.01f);
    }

    /** Long press on a cell, "Share link", expiry checked and set to the given date. */
    private static AlertDialog shareDialog(GridView grid, int cell, Calendar expiry) {
        // A long click on the cell opens a list dialog, and its first item is the one this helper
        // clicks.
        grid.getChildAt(cell).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The share dialog is the newest dialog once the menu item has been handled.
        AlertDialog share = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) share.findViewById(R.id.share_expiry_check)).setChecked(true);
        ((DatePicker) share.findViewById(R.id.share_expiry_date)).updateDate(expiry.get(Calendar.YEAR),
                expiry.get(Calendar.MONTH), expiry.get(Calendar.DAY_OF_MONTH));
        return share;
    }

    /** The next message dialog after `shown` (progress dialogs are AlertDialogs too). */
    private AlertDialog awaitAlert(Dialog shown) {
        // The dialog must not be the one passed in; passing null accepts any showing dialog that
        // is not a progress dialog.
        waitFor("a message", () -> ShadowDialog.getLatestDialog() != shown && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void shareLinkFromGridCarriesPasswordAndExpiry() throws Exception {
        ImageList list = Robolectric.buildActivity(ImageList.class, photosFolder()).setup().get();
        GridView grid = openGrid(list);
        Calendar next = Calendar.getInstance();
        next.add(Calendar.YEAR, 1);
        // Cell 1 is b.jpg, and the expiry is set one year from now.
        AlertDialog share = shareDialog(grid, 1, next);
        ((CheckBox) share.findViewById(R.id.share_password_check)).setChecked(true);
        ((EditText) share.findViewById(R.id.share_password)).setText("pw1");
        share.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        AlertDialog result = awaitAlert(share);
        String message = shadowOf(result).getMessage().toString();
        // The link is taken from the first "http" in the message to its end, so the URL must be
        // the last thing in the message.
        String link = message.substring(message.indexOf("http"));
        // After sharing, the cell shows its share icon.
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.share_icon).getVisibility());
        // Without the password the server answers 401, and with password=pw1 it answers 200.
        assertEquals(401, status(link));
        assertEquals(200, status(link + "?password=pw1"));
        // The link's id is the part after its last slash. Its expiry is read back through the
        // links API with HttpManager's authentication.
        HttpResponse entity = HttpManager.executeWithAuth(new HttpGet("http://127.0.0.1:8731/api/v1/:links:"
                + link.substring(link.lastIndexOf('/') + 1) + "?columns=expires"), "test");
        long expires = new JSONObject(EntityUtils.toString(entity.getEntity())).getLong("expires");
        // expires is in seconds. The one-day tolerance (86400 s) covers the picker setting only
        // the date, since the time of day can differ.
        assertEquals(next.getTimeInMillis() / 1000, expires, 86400);
        // "Send" hands the link to another app.
        result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(list).getNextStartedActivity();
        // The chooser wraps the send intent in EXTRA_INTENT, and that intent's EXTRA_TEXT must be
        // the link.
        assertEquals(link, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void pastExpiryIsRefusedAndTheDialogStays() {
        ImageList list = Robolectric.buildActivity(ImageList.class, photosFolder()).setup().get();
        Calendar last = Calendar.getInstance();
        // An expiry one year in the past must be refused on the device with a toast, with nothing
        // sent to the server.
        last.add(Calendar.YEAR, -1);
        AlertDialog share = shareDialog(openGrid(list), 0, last);
        share.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.share_expires_invalid), ShadowToast.getTextOfLatestToast());
        assertTrue(share.isShowing());
        // No new dialog was opened, so the share dialog is still the latest.
        assertTrue(ShadowDialog.getLatestDialog() == share);
        share.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("Cancel still closes it", share.isShowing());
    }

    @Test
    public void missingImageEndsTheViewerWithAnError() {
        ArrayList<String> gone = new ArrayList<String>();
        // This path does not exist on the server, so loading the image fails.
        gone.add("/api/v1/:home:rootfolder/Photos/gone.jpg");
        ImageBrowser browser = Robolectric.buildActivity(ImageBrowser.class,
                new Intent(app, ImageBrowser.class).putStringArrayListExtra("uris", gone)).setup().get();
        AlertDialog error = awaitAlert(null);
        assertEquals(app.getString(R.string.image_load_failed), shadowOf(error).getMessage().toString());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the error finishes the viewer.
        assertTrue(browser.isFinishing());
    }

    private static int status(String url) throws Exception {
        // A plain connection with no auth headers, so the status depends on the link alone.
        // disconnect runs in finally even when getResponseCode throws.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            return c.getResponseCode();
        } finally {
            c.disconnect();
        }
    }
}
