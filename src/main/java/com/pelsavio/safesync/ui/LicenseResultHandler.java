/*
 * Turns license job results into calls on the SafeSyncService. Codes 60 and 66 carry a JobPayload
 * whose data is an AuthResult or a GetLicenseResponse, and its result code and message are passed
 * to service.handleLicenseResult. Codes 61 and 67 mark a failed set or get call, so the error is
 * logged and the service's check thread is started with a reason string. Any other code is only
 * logged.
 */
package com.pelsavio.safesync.ui;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelsavio.safesync.task.JobPayload;
import com.pelsavio.safesync.api.AuthResult;
import com.pelsavio.safesync.api.GetLicenseResponse;
import com.pelsavio.safesync.util.AppPrefs;

/**
 * Handles the results of setting and getting the license.
 *
 */
final class LicenseResultHandler extends Handler {
    private SafeSyncService service;
    LicenseResultHandler(SafeSyncService service) {
        this.service =  service;
    }
    /**
     * Handles license result messages.
     * @param msg The message to process.
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public final void handleMessage(final Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
        case 60:
            // The casts assume msg.obj is a JobPayload wrapping an AuthResult; any other object
            // throws ClassCastException.
            JobPayload payload = (JobPayload)msg.obj;
            AuthResult setResult = (AuthResult)payload.getData();
            String resultCode = setResult.resultCode;
            String resultMessage = setResult.resultMessage;
            // Only result code "0" stores service.license, but every code is still reported. A
            // null resultCode throws here.
            if (resultCode.equals("0")) {
                // The status is stored before handleLicenseResult runs, so the service already
                // sees the new stored value when it reacts.
                AppPrefs.setTerraLicenseStatus(service.license);
            }
            service.handleLicenseResult(resultCode, resultMessage);
            break;
        case 61:
            Log.e("SafeSync.SafeSyncService", "setLicense Failed");
            service.startCheckThread("setLicense failed");
            break;
        case 66:
            // Unlike case 60, a get result stores nothing in AppPrefs, even for code "0".
            JobPayload payload2 = (JobPayload)msg.obj;
            GetLicenseResponse getResult = (GetLicenseResponse)payload2.getData();
            String getCode = getResult.resultCode;
            String getMessage = getResult.resultMessage;
            service.handleLicenseResult(getCode, getMessage);
            break;
        case 67:
            Log.e("SafeSync.SafeSyncService", "getLicense Failed");
            service.startCheckThread("getLicense failed");
            break;
        default:
            Log.e("SafeSync.SafeSyncService", "check TLicense err:" + msg.what);
            break;
        }

    }
}
