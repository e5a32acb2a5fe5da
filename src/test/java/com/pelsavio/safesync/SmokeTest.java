package com.pelsavio.safesync;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void appNameResolves() {
        assertEquals("SafeSync", RuntimeEnvironment.getApplication().getString(com.hgc.homecloud.R.string.app_name));
    }
}
