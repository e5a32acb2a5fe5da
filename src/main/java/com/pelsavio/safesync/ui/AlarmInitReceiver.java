/*
 * Routes broadcasts. The daily license-check action and boot completion each start the service
 * with boolean extras that say which check to run. Any other non-null action reschedules the
 * alarm. Actions are matched case-insensitively, and a null action is ignored.
 */
package com.pelsavio.safesync.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmInitReceiver extends BroadcastReceiver {
	@Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        if (action != null) {
        	if (action.equalsIgnoreCase("com.pelsavio.safesync.license.check")) {
        		Intent i = new Intent(context, SafeSyncService.class);
        		i.putExtra("license_daily_check", true);
        		context.startService(i);
        	} else if (action.equalsIgnoreCase("android.intent.action.BOOT_COMPLETED")) {
        		Intent i = new Intent(context, SafeSyncService.class);
        		i.putExtra("license_daily_check", false);
        		i.putExtra("license_boot_check", true);
        		context.startService(i);
        	} else {
        		AlarmScheduler.scheduleAlarm(context, false);    		
        	}
        }
    }
}
