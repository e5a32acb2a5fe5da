/*
 * Tests SafeSync's routing at start. With no session it goes to Welcome. With a remembered session
 * it goes to MainTab at the user's home. A shared image with no session goes to Login, carrying
 * the image and a flag that the start came from a share. The last test registers a gallery
 * provider whose query finds no row, to show the Uri is still forwarded unchanged.
 */
package com.pelsavio.safesync.ui.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.MatrixCursor;
import android.net.Uri;

import com.hgc.homecloud.R;
import com.pelsavio.safesync.ui.Login;
import com.pelsavio.safesync.ui.MainTab;
import com.pelsavio.safesync.ui.SafeSync;
import com.pelsavio.safesync.ui.Welcome;
import com.pelsavio.safesync.ui.transfer.FilePickerTest;
import com.pelsavio.safesync.util.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

/** Job 1: SafeSync reads the product asset and opens Welcome, MainTab or Login. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AuthTestBase {

    @Test
    public void withoutSessionOpensWelcome() throws Exception {
        open(SafeSync.class);
        awaitStarted(Welcome.class);
    }

    @Test
    public void rememberedSessionOpensMainTabAtHome() throws Exception {
        // Both flags are needed to count as a remembered session here.
        AppPrefs.setLoggedIn(true);
        AppPrefs.setRememberMe(true);
        open(SafeSync.class);
        assertEquals(AppPrefs.getUserHome(), awaitStarted(MainTab.class).getStringExtra("dir"));
    }

    @Test
    public void sharedImageWithoutSessionGoesToLoginCarryingIt() throws Exception {
        Uri image = Uri.parse("file:///sdcard/DCIM/photo.jpg");
        // A send intent with an image stream marks this as a start by sharing.
        open(SafeSync.class, new Intent(app, SafeSync.class).setAction(Intent.ACTION_SEND)
                .setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, image));
        Intent login = awaitStarted(Login.class);
        assertEquals(image, login.getParcelableExtra("ImageUri"));
        assertTrue(login.getBooleanExtra("start_by_share", false));
        // Without a session the app also tells the user to sign in first.
        assertEquals(text(R.string.no_login_hint), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharedGalleryImageTheGalleryCannotFindStillGoesToLogin() throws Exception {
        // a gallery whose query finds no row
        ShadowContentResolver.registerProviderInternal("com.google.android.gallery3d.provider",
                new FilePickerTest.MediaProvider(new MatrixCursor(new String[] { "_data", "_display_name" })));
        Uri image = Uri.parse("content://com.google.android.gallery3d.provider/picasa/item/1");
        open(SafeSync.class, new Intent(app, SafeSync.class).setAction(Intent.ACTION_SEND)
                .setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, image));
        // Login still receives the original content Uri, not a resolved file path.
        assertEquals(image, awaitStarted(Login.class).getParcelableExtra("ImageUri"));
    }
}
