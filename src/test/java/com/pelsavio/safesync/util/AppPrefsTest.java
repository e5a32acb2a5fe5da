package com.pelsavio.safesync.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.pelsavio.safesync.service.FileService;
import com.pelsavio.safesync.ui.SafeSync;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPrefsTest {

    @Test
    public void credentialsSavedAtStartStillReadBackAfterFileServiceStarts() {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(SafeSync.class).create();

        AppPrefs.setAccount("ann@example.com");
        AppPrefs.setPassword("s3cret pw");
        String stored = context.getSharedPreferences("share_preference", Context.MODE_PRIVATE).getString("Password", "");
        assertFalse(stored.contains("s3cret"));

        Robolectric.buildService(FileService.class).create();
        assertEquals("ann@example.com", AppPrefs.getAccount());
        assertEquals("s3cret pw", AppPrefs.getPassword());

        AppPrefs.clearPassword();
        assertEquals("", AppPrefs.getPassword());
    }
}
