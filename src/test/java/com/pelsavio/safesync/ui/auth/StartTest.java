package com.pelsavio.safesync.ui.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.hgc.homecloud.R;
import com.pelsavio.safesync.ui.Login;
import com.pelsavio.safesync.ui.MainTab;
import com.pelsavio.safesync.ui.SafeSync;
import com.pelsavio.safesync.ui.Welcome;
import com.pelsavio.safesync.util.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
        AppPrefs.setLoggedIn(true);
        AppPrefs.setRememberMe(true);
        open(SafeSync.class);
        assertEquals(AppPrefs.getUserHome(), awaitStarted(MainTab.class).getStringExtra("dir"));
    }

    @Test
    public void sharedImageWithoutSessionGoesToLoginCarryingIt() throws Exception {
        Uri image = Uri.parse("file:///sdcard/DCIM/photo.jpg");
        open(SafeSync.class, new Intent(app, SafeSync.class).setAction(Intent.ACTION_SEND)
                .setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, image));
        Intent login = awaitStarted(Login.class);
        assertEquals(image, login.getParcelableExtra("ImageUri"));
        assertTrue(login.getBooleanExtra("start_by_share", false));
        assertEquals(text(R.string.no_login_hint), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharedGalleryImageTheGalleryCannotFindStillGoesToLogin() throws Exception {
        Robolectric.setupContentProvider(EmptyGallery.class, "com.google.android.gallery3d.provider");
        Uri image = Uri.parse("content://com.google.android.gallery3d.provider/picasa/item/1");
        open(SafeSync.class, new Intent(app, SafeSync.class).setAction(Intent.ACTION_SEND)
                .setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, image));
        assertEquals(image, awaitStarted(Login.class).getParcelableExtra("ImageUri"));
    }

    /** A gallery whose query finds no row. */
    public static class EmptyGallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return new MatrixCursor(projection);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
