/*
 * Schedules a daily wake-up broadcast of the license-check action at a random time kept in
 * AppPrefs, or cancels it when SafeSync reports the session is not ready. scheduleAlarm chooses
 * between the two paths. On the scheduling path, ensureSchedule first fills the stored hour and
 * minute when either is -1 or a renewal is asked for. The next occurrence of that time, today or
 * tomorrow, then becomes the start of a repeating alarm. Both paths build the same action and
 * request code 278, so the pending intent built for cancelling matches the scheduled one. All
 * methods synchronize on the class, so scheduling and cancelling never interleave.
 */
package com.pelsavio.safesync.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelsavio.safesync.util.AppPrefs;

import java.util.Calendar;
import java.util.Random;

public final class AlarmScheduler
{

	private static synchronized void cancelAlarm(Context paramContext)
	{
		// "alarm" is the value of Context.ALARM_SERVICE.
		AlarmManager localAlarmManager = (AlarmManager) paramContext.getSystemService("alarm");
		// The same intent as scheduleAlarm's, so the pending intent matches and is cancelled.
		Intent localIntent = new Intent("com.pelsavio.safesync.license.check");
		PendingIntent pi = PendingIntent.getBroadcast(paramContext, 278, localIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		localAlarmManager.cancel(pi);
	}

	public static synchronized void scheduleAlarm(Context context,
			boolean createSchedule)
	{

		AppPrefs.init(context);

		if (!SafeSync.isSessionReady())
		{
			// remove the alarm if the feature has been disabled
			cancelAlarm(context);
		}
		else
		{
			// create the schedule time if not exists
			ensureSchedule(context, createSchedule);

			// The stored time is read only after ensureSchedule, so it is never the -1 sentinel
			// here.
			AppPrefs.init(context);
			int hour = AppPrefs.getRandomHour();
			int minute = AppPrefs.getRandomMinute();

			// calculate the next alarm (today or tomorrow)
			Calendar today = Calendar.getInstance();
			today.setTimeInMillis(System.currentTimeMillis());

			int h = today.get(Calendar.HOUR_OF_DAY);
			int m = today.get(Calendar.MINUTE);

			// A time at or before the current minute moves to tomorrow. At 14:30, a stored 10:15
			// or 14:30 fires tomorrow, and 14:31 fires today.
			if (hour < h || (hour == h && minute <= m))
			{
				// The day is added before the fields are set, and Calendar rolls month and year
				// ends over.
				today.add(Calendar.DAY_OF_YEAR, 1);
			}

			today.set(Calendar.HOUR_OF_DAY, hour);
			today.set(Calendar.MINUTE, minute);
			// Seconds and milliseconds are zeroed so the alarm fires exactly on the stored minute.
			today.set(Calendar.SECOND, 0);
			today.set(Calendar.MILLISECOND, 0);

			AlarmManager am =
					(AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

			Intent processIntent =
					new Intent("com.pelsavio.safesync.license.check");

			// FLAG_CANCEL_CURRENT replaces any existing pending intent for this action and code.
			// The alarm below uses RTC_WAKEUP to wake the device and repeats every 86,400,000 ms.
			PendingIntent pi =
					PendingIntent.getBroadcast(context, 278, processIntent, PendingIntent.FLAG_CANCEL_CURRENT);

			// set the alarm
			am.setRepeating(AlarmManager.RTC_WAKEUP,
					today.getTimeInMillis(),
					24 * 60 * 60 * 1000,
					pi);
		}
	}

	/**
	 * When renew is true, a new time is drawn even if one is already stored.
	 */
	private static synchronized void ensureSchedule(
			Context context,
			boolean renew)
	{
		AppPrefs.init(context);

		Random generator = new Random();

		// generate a random time between 9:00 and 17:59
		if (AppPrefs.getRandomHour() == -1 || AppPrefs.getRandomMinute() == -1
				|| renew)
		{
			// nextInt(9) yields 0 to 8, so adding 9 gives hours 9 to 17 (a draw of 4 gives 13).
			// nextInt(60) gives minutes 0 to 59.
			AppPrefs.setRandomHour(generator.nextInt(9) + 9);
			AppPrefs.setRandomMinute(generator.nextInt(60));
		}

		Log.i("SafeSync.UI.AlarmCheckHelper",
				"The schedule time is "
						+ AppPrefs.getRandomHour()
						+ " : "
						+ AppPrefs.getRandomMinute());
	}
}
