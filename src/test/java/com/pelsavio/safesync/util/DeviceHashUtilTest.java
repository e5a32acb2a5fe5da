package com.pelsavio.safesync.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceHashUtilTest {

    @Test
    public void withoutImeiTheIdComesFromADottedMacAddress() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress("00.1a.2b.3c.4d.5e");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);

        assertEquals("5e4d3c2b1a00000", DeviceHashUtil.computeDeviceHash(app));
        // cached, so Register, Get and SetLicense all send the same UniqueID
        assertEquals("5e4d3c2b1a00000", AppPrefs.getPhoneImei());
    }
}
