package com.pelsavio.safesync.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelsavio.safesync.api.ServerConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppPrefs.init(context);
    }

    @Test
    public void productAssetPointsEveryUrlAtTheConfiguredServer() {
        assertTrue(AppConfig.loadProductConfig(context));

        assertEquals("http://127.0.0.1:8731", ServerConfig.baseUrl);
        assertEquals("127.0.0.1:8731", AppPrefs.getServerAddress());
        assertEquals("http://127.0.0.1:8731/api/v1/me?Columns=http_host,spaceUsage,spaceQuota", ServerConfig.meUrl);
        assertTrue(ServerConfig.hostForUserUrl.startsWith("http://127.0.0.1:8731/api/v1/hostforuser?loginname=%s&realm=%s&service="));
        assertEquals("http://127.0.0.1:8731/x?action=Delete", String.format(ServerConfig.deleteUrlFormat, "/x"));
        assertEquals("http://127.0.0.1:8731/UniService/SAAS/CreateUser", ServerConfig.createUserUrl);
        assertEquals("http://127.0.0.1:8731/UniService/SafeSync_XSP/GetLicense", ServerConfig.getLicenseUrl);
    }

    @Test
    public void rememberedSessionKeepsTheServerFoundByLookup() {
        AppPrefs.setLoggedIn(true);
        AppPrefs.setRememberMe(true);
        AppPrefs.setServerAddress("127.0.0.1:9999");

        assertTrue(AppConfig.loadProductConfig(context));
        assertEquals("http://127.0.0.1:9999", ServerConfig.baseUrl);

        AppPrefs.setRememberMe(false);
        AppPrefs.setLoggedIn(false);
        assertTrue(AppConfig.loadProductConfig(context));
        assertEquals("http://127.0.0.1:8731", ServerConfig.baseUrl);
    }
}
