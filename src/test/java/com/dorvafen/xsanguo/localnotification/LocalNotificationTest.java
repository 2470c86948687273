/*
 * Drives the LocalNotification plugin from scheduling to posting under Robolectric. The plugin,
 * fetched by class name from MainActivity, sets alarms that the test finds by the action of each
 * alarm's saved PendingIntent. AlarmReceiver is then called directly with that saved intent, which
 * either posts a notification or drops it. Cancelling removes one alarm and leaves the other.
 * Every assertion reads the state held by the shadow AlarmManager and NotificationManager.
 */
package com.dorvafen.xsanguo.localnotification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.dorvafen.xsanguo.Game;
import com.dorvafen.xsanguo.HostApplication;
import com.dorvafen.xsanguo.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class LocalNotificationTest {

	@Test
	public void scheduledNotificationPostsOneThatOpensTheGameAndCancels() {
		MainActivity main = Game.launch();
		AlarmManager alarms = main.getSystemService(AlarmManager.class);
		NotificationManager notifications = main.getSystemService(NotificationManager.class);
		// An unknown class name gives null rather than an exception, so the lookup can be checked
		// before the cast below.
		assertNull(main.getPlugin("com.dorvafen.xsanguo.localnotification.NoSuchPlugin"));
		LocalNotification plugin = (LocalNotification) main.getPlugin("com.dorvafen.xsanguo.localnotification.LocalNotification");

		long before = System.currentTimeMillis();
		// The last three arguments act as a delay and a repeat interval in seconds. Zero and zero
		// give a one-shot alarm with interval 0, while 3600 and 86400 give an alarm one hour ahead
		// repeating every 86400000 ms.
		plugin.scheduleNotification("7", "Energy full", "Come back", 0, 0, "{}");
		plugin.scheduleNotification("8", "Daily gift", "Collect it", 3600, 86400, "{}");
		Game.settle();
		ScheduledAlarm once = alarm(alarms, "7");
		ScheduledAlarm daily = alarm(alarms, "8");
		assertEquals(0, once.interval);
		assertEquals(86400000L, daily.interval);
		// The exact moment of scheduling is unknown, so the trigger time is bounded by the clock
		// read before scheduling and after settling, each plus 3600000 ms.
		assertTrue(daily.triggerAtTime >= before + 3600000L && daily.triggerAtTime <= System.currentTimeMillis() + 3600000L);

		// the alarm goes off at its time
		new AlarmReceiver().onReceive(main, shadowOf(once.operation).getSavedIntent());
		// The id "7", carried as the alarm's action, becomes notification id 7.
		Notification posted = shadowOf(notifications).getNotification(7);
		assertEquals("Energy full", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Come back", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent open = shadowOf(posted.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(open.hasCategory(Intent.CATEGORY_LAUNCHER));

		// delivered long after its hour and minute: dropped
		Calendar now = Calendar.getInstance();
		// The copy keeps the daily alarm's action and extras but moves hour and minute half a day
		// away, each wrapped by modulo. At 23:45, for example, the extras become 11 and 15.
		Intent late = new Intent(shadowOf(daily.operation).getSavedIntent())
				.putExtra(AlarmReceiver.HOUR_OF_DAY, (now.get(Calendar.HOUR_OF_DAY) + 12) % 24)
				.putExtra(AlarmReceiver.MINUTE, (now.get(Calendar.MINUTE) + 30) % 60);
		new AlarmReceiver().onReceive(main, late);
		// The count is still one, so the late delivery posted nothing.
		assertEquals(1, shadowOf(notifications).size());

		assertTrue(plugin.cancelNotification("7"));
		Game.settle();
		assertNull(alarm(alarms, "7"));
		assertNotNull(alarm(alarms, "8"));
	}

	/**
	 * Matches on the PendingIntent's action, which holds the notification id, and returns null
	 * when no alarm has it, which is how a cancelled alarm shows.
	 */
	private static ScheduledAlarm alarm(AlarmManager alarms, String id) {
		for (ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
			if (id.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
				return a;
			}
		}
		return null;
	}
}
