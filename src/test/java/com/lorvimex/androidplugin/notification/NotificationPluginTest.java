/*
 * Checks that NotificationPlugin posts a notification straight away and schedules others through
 * AlarmManager for NotificationPublisher to post when the alarm fires. It also checks that the
 * plugin reports whether the current activity was opened from a notification's content intent. The
 * fields are set up per test instance, so each test gets a fresh activity and a shadow of its
 * NotificationManager. The instance initializer builds the plugin after those fields are set.
 */
package com.lorvimex.androidplugin.notification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemClock;
import com.lorvimex.androidplugin.Host;
import com.unity3d.player.UnityPlayer;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

/** Notifications now, scheduled and opened-from, through NotificationPlugin. */
@RunWith(RobolectricTestRunner.class)
public class NotificationPluginTest {
	Activity a = Host.start();
	ShadowNotificationManager nm = shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE));

	{
		// Field initializers and instance initializers run in textual order, so the activity from
		// Host.start() already exists when this runs.
		new NotificationPlugin();
	}

	/**
	 * Reads a text extra such as the title or the body from a posted notification. It throws if
	 * the extra is absent.
	 */
	static String x(Notification n, String key) {
		return n.extras.getCharSequence(key).toString();
	}

	@Test
	public void showSimpleNotificationPosts() {
		NotificationPlugin.showSimpleNotification("T", "M", "K");
		Notification n = nm.getAllNotifications().get(0);
		assertEquals("T", x(n, Notification.EXTRA_TITLE));
		assertEquals("M", x(n, Notification.EXTRA_TEXT));
		assertEquals("K", n.tickerText.toString());
		// Auto-cancel must be set, and defaults must be exactly vibrate plus sound.
		assertNotEquals(0, n.flags & Notification.FLAG_AUTO_CANCEL);
		assertEquals(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND, n.defaults);
	}

	@Test
	public void scheduledNotificationsArriveAtTheirDelayInDebugAndNot() {
		// One notification is scheduled with debug on and one after SetDebug(0). SetDebug(1) then
		// restores the static setting for later tests.
		NotificationPlugin.scheduleNotification("aT", "aM", "aK", 1000, false, false);
		NotificationPlugin.SetDebug(0);
		NotificationPlugin.scheduleNotification("bT", "bM", "bK", 2000, false, false);
		NotificationPlugin.SetDebug(1);
		ShadowAlarmManager am = shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE));
		List<ShadowAlarmManager.ScheduledAlarm> alarms = am.getScheduledAlarms();
		assertEquals(2, alarms.size());
		for (int i = 0; i < 2; i++) {
			ShadowAlarmManager.ScheduledAlarm s = alarms.get(i);
			// Alarm i fires at elapsed realtime plus its delay: 1000 ms for the first and 2000 ms
			// for the second. Its saved intent carries IS_DEBUG 1 then 0, the debug level when
			// each was scheduled; -1 would mean the extra is missing.
			assertEquals(SystemClock.elapsedRealtime() + 1000 * (i + 1), s.triggerAtTime);
			assertEquals(1 - i, shadowOf(s.operation).getSavedIntent().getIntExtra(NotificationPublisher.IS_DEBUG, -1));
			// Firing the alarm delivers its saved intent. After idling, both titles must be among
			// the posted notifications.
			am.fireAlarm(s);
		}
		Host.idle();
		Set<String> titles = new HashSet<>();
		for (Notification n : nm.getAllNotifications())
			titles.add(x(n, Notification.EXTRA_TITLE));
		assertEquals(Set.of("aT", "bT"), titles);
	}

	@Test
	public void isOpenUsingNotificationOnlyForItsContentIntent() {
		// Before any notification exists, the current activity was not opened from one, so the
		// result is 0.
		assertEquals(0, NotificationPlugin.isOpenUsingNotification());
		NotificationPlugin.showSimpleNotification("T", "M", "K");
		// Launches a new activity with the notification's content intent and makes it Unity's
		// current activity. A plugin built afterwards must then report 1.
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class,
				shadowOf(nm.getAllNotifications().get(0).contentIntent).getSavedIntent()).setup().get();
		new NotificationPlugin();
		assertEquals(1, NotificationPlugin.isOpenUsingNotification());
	}
}
