/*
 * Cancels the notification with id 10000 through the system NotificationManager obtained from the
 * given context.
 */
package com.pelsavio.safesync.ui;

import android.app.NotificationManager;
import android.content.Context;

public final class NotificationHelper {
	
    public static void cancelNotification(Context context) {
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(10000);
    }
}
