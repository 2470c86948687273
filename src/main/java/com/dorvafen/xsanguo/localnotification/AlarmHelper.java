/*
 * Schedules and cancels wake-up alarms that broadcast to AlarmReceiver, packing text, icon, id,
 * scheduled hour and minute and the caller's class name into the intent extras. Cancelling
 * rebuilds an intent with the same receiver and action, which lets the system find the pending
 * intent made when scheduling.
 */
package com.dorvafen.xsanguo.localnotification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class AlarmHelper
{
    private Context ctx = null;
    public AlarmHelper(Context ctx)
    {
        this.ctx = ctx;
    }

    /**
     * repeatInterval is in milliseconds and must be non-null, since the comparison unboxes it.
     * Above 0 the alarm repeats; otherwise it fires once at the calendar time.
     */
    public boolean addAlarm(String notification_id, Calendar calendar, String title, String message, int icon, Long repeatInterval, String userInfo)
    {
        long triggerAtMillis = calendar.getTimeInMillis();
        Intent intent = new Intent(ctx, AlarmReceiver.class);
        // Stored so the receiver can compare them with the clock when it fires.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // Use the notification_id as the action, so alarms with different ids get distinct intents
        intent.setAction(notification_id);

        intent.putExtra(AlarmReceiver.TITLE, title);
        intent.putExtra(AlarmReceiver.SUBTITLE, message);
        intent.putExtra(AlarmReceiver.TICKER_TEXT, message);
        intent.putExtra(AlarmReceiver.NOTIFICATION_ID, notification_id);
        intent.putExtra(AlarmReceiver.USER_INFO, userInfo);
        intent.putExtra(AlarmReceiver.HOUR_OF_DAY, hour);
        intent.putExtra(AlarmReceiver.MINUTE, minute);
        intent.putExtra(AlarmReceiver.ICON, icon);
        // LocalNotification passes its Activity here, so this is the class the notification later
        // opens.
        intent.putExtra(AlarmReceiver.ACTIVITY_CLASS, ctx.getClass().getName());

        // FLAG_CANCEL_CURRENT drops any earlier pending intent with the same action, so
        // rescheduling an id replaces its old extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager am = getAlarmManager();
        if(repeatInterval > 0) {
            am.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtMillis, repeatInterval, pendingIntent);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
        }

        return true;
    }

    public boolean cancelAlarm(String notification_id)
    {
        Intent intent = new Intent(ctx, AlarmReceiver.class);
        // Must compare the actions to compare the intents.
        intent.setAction("" + notification_id);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = getAlarmManager();
        try {
            // Returns false only if cancel throws.
            am.cancel(pendingIntent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private AlarmManager getAlarmManager()
    {
        return (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
    }
}
