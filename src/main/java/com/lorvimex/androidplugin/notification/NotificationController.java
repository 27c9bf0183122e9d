/*
 * Builds info-icon notifications whose tap reopens the host activity with an int extra set to 1,
 * which GetExtra() reads back. showSimpleNotification posts one at once through
 * NotificationManager. scheduleNotification gives an already built Notification to AlarmManager,
 * which later broadcasts it, with its id and debug flag, to NotificationPublisher. Both paths draw
 * ids from one static counter.
 */
package com.lorvimex.androidplugin.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Builds notifications that reopen the activity, posts them at once, or has AlarmManager hand them
 * to NotificationPublisher later.
 */
public class NotificationController {
	/**
	 * Int extra on the content intent; 1 marks a launch from a notification.
	 */
	private static final String OPEN_FROM_NOTIFICATION = "open-from-notification";

	/**
	 * Seeded from the clock's low 32 bits, since the cast truncates, so it may start negative. It
	 * rises by one per notification and is shared by every controller.
	 */
	private static int nextId = (int) System.currentTimeMillis();
	private Activity activity;

	public NotificationController(Activity activity) {
		this.activity = activity;
	}

	public Notification notificationSimple(String title, String message, String ticker,
			boolean enableVibrate, boolean enableSound) {
		Intent intent = new Intent(activity, activity.getClass());
		intent.putExtra(OPEN_FROM_NOTIFICATION, 1);
		// Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one PendingIntent
		// whose extras are replaced each time. All of them set the same extra, so each tap still
		// delivers 1.
		PendingIntent contentIntent = PendingIntent.getActivity(activity, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// Both flags false gives defaults 0, meaning no default vibration or sound.
		int defaults = 0;
		if (enableVibrate) defaults |= Notification.DEFAULT_VIBRATE;
		if (enableSound) defaults |= Notification.DEFAULT_SOUND;

		return new Notification.Builder(activity)
				.setSmallIcon(android.R.drawable.ic_dialog_info)
				.setContentTitle(title)
				.setContentText(message)
				.setTicker(ticker)
				.setAutoCancel(true)
				.setDefaults(defaults)
				.setContentIntent(contentIntent)
				.build();
	}

	/**
	 * Each schedule gets its own id and request code, so a later one replaces neither the earlier
	 * alarm nor its notification.
	 */
	public void scheduleNotification(Notification notification, int delay, int isDebug) {
		int id = nextId++;
		Intent intent = new Intent(activity, NotificationPublisher.class);
		intent.putExtra(NotificationPublisher.NOTIFICATION_ID, id);
		intent.putExtra(NotificationPublisher.NOTIFICATION, notification);
		intent.putExtra(NotificationPublisher.IS_DEBUG, isDebug);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		// ELAPSED_REALTIME_WAKEUP counts from boot, including sleep, and wakes the device. delay
		// is in milliseconds, so 5000 fires about five seconds from now.
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + delay, pendingIntent);
	}

	public void showSimpleNotification(String title, String message, String ticker,
			boolean enableVibrate, boolean enableSound) {
		NotificationManager notificationManager =
				(NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Takes the same counter as scheduleNotification, so it gets an id that is not in use by a
		// notification scheduled earlier in this process.
		notificationManager.notify(nextId++,
				notificationSimple(title, message, ticker, enableVibrate, enableSound));
	}

	public int GetExtra() {
		// 1 when the activity's current intent came from a notification tap, else 0.
		return activity.getIntent().getIntExtra(OPEN_FROM_NOTIFICATION, 0);
	}
}
