/*
 * Acts on license check result codes that arrive as msg.what. The previous stored status is read
 * first, so that service.updateLicense gets both the new and the old value. Codes 0 and 1 clear
 * the notification, and 50 and 52 post an expiry notification; these four and code 51 then update
 * the license. Codes 100 to 102 are passed to an optional UI handler and may lead to a fresh
 * getLicense call. Any other code is only logged.
 */
package com.pelsavio.safesync.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.hgc.homecloud.R;
import com.pelsavio.safesync.util.AppPrefs;

/**
 * Handles the results of the VCAST license check.
 *
 */
final class VLicenseHandler extends Handler {

    private SafeSyncService service;

    VLicenseHandler(SafeSyncService service) {
        this.service =  service;
    }

    /**
     * Handles license check result messages.
     * @param msg The message to process.
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public final void handleMessage(final Message msg) {
        super.handleMessage(msg);
        int result = msg.what;
        // Read for every message, even for codes whose case never uses it.
        int old = AppPrefs.getVcastLicenseStatus();
        Log.d("SafeSync.SafeSyncService", "VLicense old value:" + old);
        switch (result) {
        case 0:
        case 1:
            NotificationHelper.cancelNotification(service);
            service.updateLicense(result, old);
            break;
        case 50:
        case 52:
            //Notify
            Context mContext = service;
            NotificationManager mNotificationMgr =
                    (NotificationManager) mContext.getSystemService(
                            Context.NOTIFICATION_SERVICE);
            String ticker = mContext.getString(R.string.license_expired_notification);
            String title = mContext.getString(R.string.license_expired_notification);
            String desc = mContext.getString(R.string.license_expired_notification_desp);;
            Intent appIntent = new Intent(android.content.Intent.ACTION_VIEW);
            Uri uri = Uri.parse("vzw://ky/safesync");
            appIntent.setData(uri);
            appIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
             // Request code 0 with FLAG_UPDATE_CURRENT means a matching existing PendingIntent is
             // reused, with its extras replaced, instead of a new one being made.
             PendingIntent contentIntent =
            PendingIntent.getActivity(
                    mContext,
                    0,
                    appIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // With setAutoCancel(true), tapping the notification both removes it and fires
            // contentIntent.
            Notification mLicenseNotification = new Notification.Builder(mContext)
                    .setSmallIcon(R.drawable.icon_app).setTicker(ticker).setAutoCancel(true)
                    .setContentTitle(title).setContentText(desc).setContentIntent(contentIntent).build();
            // The id 1000*10 = 10000 is fixed, so a repeated code 50 or 52 replaces the earlier
            // notification rather than adding a second one.
            mNotificationMgr.notify(1000*10, mLicenseNotification);

            service.updateLicense(result, old);
            break;
        case 51:
            service.updateLicense(result, old);
            break;
        case 100:
        case 101:
        case 102:
            // 100 to 102 are forwarded only if a UI handler is registered, but a daily check still
            // asks for the license.
            Handler handler = SafeSyncService.resultHandler;
            if (handler != null) {
                Message newMsg = handler.obtainMessage();
                // The code is shifted by 20000 for the UI handler, so 101 arrives there as 20101.
                newMsg.what = result + 20000;
                handler.sendMessage(newMsg);
            }
            // This check does not depend on the UI handler, so a daily check calls getLicense even
            // when no handler is registered.
            if (service.dailyCheck) {
               service.getLicense();
            }
            break;
        default:
            Log.e("SafeSync.SafeSyncService", "check VLicense err:" + msg.what);
            break;
        }
    }
}
