package com.pelsavio.safesync.ui;

import android.os.Message;
import android.util.Log;

import com.pelsavio.safesync.util.AppConfig;
import com.pelsavio.safesync.util.AppPrefs;

final class VCastCheckThread extends Thread {

    private SafeSyncService service;

    VCastCheckThread(SafeSyncService service) {
        this.service = service;
    }

    /*
     * Waits before checking the VCAST license, then posts the
     * result code to the service's license handler.
     */
    public void run() {
        try {
           // Waits 1000*60*2 = 120000 ms (two minutes) when bootCheck is set, otherwise 10000
           // ms.
           if (service.bootCheck) {
               Thread.sleep(1000*60*2);
           } else {
               Thread.sleep(1000 * 10);
           }
            int ret;
            // Test mode reads a stored code instead of calling the checker, so handler branches
            // can be driven from prefs.
            if (AppConfig.carrierTestMode) {
                ret = AppPrefs.getVcastTestLicense();
            } else {
                ret = service.checker.checkLicense("SafeSync");
            }
            Log.i("SafeSync.SafeSyncService", "check VCAST return code:" + ret);
            // The handler should not modify a ui element in the ctx of this thread
            Message msg = service.messageHandler.obtainMessage();
            msg.what = ret;
            service.messageHandler.sendMessage(msg);
        } catch (Throwable e) {
            // Any failure, including interruption during the sleep, ends the thread without
            // posting a result.
            e.printStackTrace();
        }
    }
}
