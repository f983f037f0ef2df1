package com.solvefen.push.tool.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.solvefen.push.tool.utils.DataSaver;

import java.util.Calendar;

/**
 * Schedules the checks: alarm type 659 at the server's request time, and the repeating type 670
 * that replays pending work.
 */
public class AlarmHelper {
	static final int CHECK_ALARM = 659;
	static final int PENDING_ALARM = 670;

	/**
	 * n: which coming occurrence of the request time the check is set at (1 = the next one).
	 */
	public static void setNextCheckPending(Context context, int n) {
		// The time is "H:m:s" and defaults to 21:30:0.
		String[] time = DataSaver.getRequestNetTime(context, "21:30:0").split(":");
		Calendar next = Calendar.getInstance();
		long now = next.getTimeInMillis();
		next.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
		next.set(Calendar.MINUTE, Integer.parseInt(time[1]));
		next.set(Calendar.SECOND, Integer.parseInt(time[2]));
		next.set(Calendar.MILLISECOND, 0);
		// For example, at 22:00 with 21:30:0, today's time has passed, so the check goes to
		// tomorrow; a time equal to now also moves. n = 2 adds one more day.
		if (next.getTimeInMillis() <= now) {
			next.add(Calendar.DAY_OF_MONTH, 1);
		}
		next.add(Calendar.DAY_OF_MONTH, n - 1);
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The PendingIntent for a type is always the same one, so this replaces the earlier check
		// alarm instead of adding another.
		alarms.set(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), alarm(context, CHECK_ALARM));
		// The saved time is the time the alarm was actually set for.
		DataSaver.saveUpdateNetTime(context, next.getTimeInMillis());
		// First after one hour, then about hourly; inexact, so Android may batch it.
		alarms.setInexactRepeating(AlarmManager.RTC_WAKEUP, now + AlarmManager.INTERVAL_HOUR,
				AlarmManager.INTERVAL_HOUR, alarm(context, PENDING_ALARM));
	}

	/** The broadcast to UpdaterReceiver for the alarm type, with the type as its request code. */
	private static PendingIntent alarm(Context context, int type) {
		Intent intent = new Intent(context, UpdaterReceiver.class);
		intent.setAction(UpdaterReceiver.UPDATER_ALARM_RECEIVED);
		intent.putExtra("alarm_type", type);
		// The type as request code keeps the two alarms' intents apart; FLAG_UPDATE_CURRENT
		// refreshes their extras.
		return PendingIntent.getBroadcast(context, type, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
