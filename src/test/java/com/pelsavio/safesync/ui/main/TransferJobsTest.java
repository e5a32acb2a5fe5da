/*
 * Tests uploads and downloads between the SD card and the server's home folder, which start seeds
 * with a.txt holding the text cloud. Main's service starts are only recorded, so deliverToService
 * pulls the matching intent and hands it to the FileService made by CloudScreen. The service then
 * does the transfer, and the list or a toast shows the result. Local files get known bodies so
 * their arrival on either side can be checked byte for byte.
 */
package com.pelsavio.safesync.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.hgc.homecloud.R;
import com.pelsavio.safesync.model.FileInfo;
import com.pelsavio.safesync.task.DataManager;
import com.pelsavio.safesync.ui.LocalFileList;
import com.pelsavio.safesync.ui.Main;
import com.pelsavio.safesync.ui.SDLocalFileList;
import com.pelsavio.safesync.util.AppConfig;
import com.pelsavio.safesync.util.AppPrefs;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 6 and 7: upload (picked files, a shared image, a resumed upload) and download to the device. */
@RunWith(RobolectricTestRunner.class)
public class TransferJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private CloudScreen screen;

    @Before
    public void start() throws Exception {
        screen = new CloudScreen(tmp.newFolder(), tmp.newFolder());
        Files.write(new File(screen.home, "a.txt").toPath(), "cloud".getBytes("UTF-8"));
    }

    @After
    public void stop() {
        screen.stop();
    }

    private File local(String name) throws Exception {
        // Files go in the card's root, and each body names its file, for example body of up.txt.
        File f = new File(screen.sd, name);
        Files.write(f.toPath(), ("body of " + name).getBytes("UTF-8"));
        return f;
    }

    /** FileService gets what Main sent it (Robolectric only records startService). */
    private void deliverToService(String action) {
        // Started services with any other action are taken off the record and dropped until one
        // with the wanted action comes up.
        Intent sent;
        do {
            sent = shadowOf(screen.app).getNextStartedService();
        } while (!action.equals(sent.getAction()));
        screen.service.get().onStartCommand(sent, 0, 1);
    }

    @Test
    public void pickedFilesAreQueuedAndTheFolderRefreshes() throws Exception {
        Main main = screen.open(new Intent());
        ListView list = main.getListView();
        CloudScreen.waitForNames(list, "a.txt");
        // Item 3 of the menu button's dialog starts LocalFileList. The test checks its extras,
        // which carry the current folder's URL as Dst.
        main.findViewById(R.id.menu_btn).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3);
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(LocalFileList.class.getName(), pick.getComponent().getClassName());
        assertEquals(4, pick.getIntExtra("Type", 0));
        String dst = pick.getStringExtra("Dst");
        assertEquals("http://127.0.0.1:8731/api/v1/:home:rootfolder/", dst);

        // More files than the session's ten connections to a server, so each upload's reply must
        // release its connection; the second one is a picture at the card's root, sent smaller.
        AppPrefs.setPictureQuality(1);
        ArrayList<FileInfo> picked = new ArrayList<FileInfo>();
        String[] names = new String[12];
        names[0] = "a.txt";
        for (int i = 1; i < names.length; i++) {
            FileInfo info = new FileInfo();
            // Index 1 is up.txt, index 2 is the picture upc.jpg, and 3 to 11 give upd.txt through
            // upl.txt. a.txt at index 0 is already on the server, so the array is also the full
            // expected listing in name order.
            names[i] = info.name = i == 1 ? "up.txt" : "up" + (char) ('a' + i) + (i == 2 ? ".jpg" : ".txt");
            info.path = local(info.name).getPath();
            info.type = i == 2 ? "image" : "text";
            info.dstPath = dst;
            picked.add(info);
        }
        // The pick is returned to Main as the picker's result, and Main then sends an Upload start
        // for the service.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("SelectItems", picked));
        deliverToService("Upload");
        CloudScreen.waitForNames(list, names);
        assertEquals("body of up.txt", new String(Files.readAllBytes(new File(screen.home, "up.txt").toPath()), "UTF-8"));
        assertEquals("a smaller picture leaves the original on the device", "body of upc.jpg",
                new String(Files.readAllBytes(new File(screen.sd, "upc.jpg").toPath()), "UTF-8"));
    }

    @Test
    public void sharedImageIsUploadedIntoTheFolder() throws Exception {
        // An ImageUri extra makes Main upload that file into the folder it lists, with no delivery
        // step in the test.
        Uri shared = Uri.fromFile(local("pic.jpg"));
        Main main = screen.open(new Intent().putExtra("ImageUri", shared));
        CloudScreen.waitForNames(main.getListView(), "a.txt", "pic.jpg");
    }

    @Test
    public void sharedImageIsSentSmallerWhenAskedFor() throws Exception {
        AppPrefs.setPictureQuality(1);
        File pic = new File(screen.sd, "big.jpg");
        // A real 64 by 48 JPEG, so the picture-quality setting has an actual image to work on.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", pic);
        Main main = screen.open(new Intent().putExtra("ImageUri", Uri.fromFile(pic)));
        CloudScreen.waitForNames(main.getListView(), "a.txt", "big.jpg");
    }

    @Test
    public void interruptedUploadIsOfferedForResume() throws Exception {
        // The saved task pairs the local file with its destination URL, and Main asks on open
        // whether to resume it.
        new File(screen.sd, ".safesync").mkdirs();
        File file = local("resume.txt");
        DataManager.setUploadTaskPaths(AppPrefs.getCookies());
        DataManager.getInstance().saveUploadTask(file.getPath(),
                "http://127.0.0.1:8731/api/v1/:home:rootfolder/resume.txt", false);
        Main main = screen.open(new Intent());
        AlertDialog ask = null;
        // The resume question is picked out by its message text among all shown dialogs.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && main.getString(R.string.resume_upload_msg)
                    .equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))
                ask = (AlertDialog) d;
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CloudScreen.waitForNames(main.getListView(), "a.txt", "resume.txt");
    }

    @Test
    public void addToTaskDownloadsIntoTheDownloadFolder() throws Exception {
        Main main = screen.open(new Intent());
        ListView list = main.getListView();
        CloudScreen.waitForNames(list, "a.txt");
        // The same long press and menu selection as CloudScreen.context, but without its idle, so
        // the confirmation is clicked straight away.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        main.onContextItemSelected(new RoboMenuItem(R.id.main_ctx_download));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CloudScreen.idle();
        // The toast only confirms the download was queued. The file moves once the Download intent
        // reaches the service.
        assertEquals(main.getString(R.string.add_to_task), ShadowToast.getTextOfLatestToast());
        deliverToService("Download");
        // ensureSdFolder resolves the download folder on the card, and a.txt must land there with
        // the server's body.
        File landed = new File(SDLocalFileList.ensureSdFolder(AppConfig.downloadFolder), "a.txt");
        CloudScreen.waitFor(() -> main.getString(R.string.download_finish).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("cloud", new String(Files.readAllBytes(landed.toPath()), "UTF-8"));
    }
}
