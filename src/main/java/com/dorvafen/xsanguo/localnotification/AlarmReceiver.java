/*
 * Turns an alarm broadcast from AlarmHelper into a status-bar notification. It reads the extras,
 * drops the alarm when the clock is off the scheduled time, then builds a notification whose tap
 * relaunches the activity class named in the extras. The string constants are the extra keys both
 * classes share.
 */
package com.dorvafen.xsanguo.localnotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Calendar;

/**
 * Broadcast receiver to process the notification the AlarmManager fires.
 */
public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Fully qualified name of the activity the notification opens.
     */
    public static final String ACTIVITY_CLASS = "ACTIVITY_CLASS";
    public static final String TICKER_TEXT = "ALARM_TICKER";
    public static final String ICON = "ALARM_ICON";
    public static final String TITLE = "ALARM_TITLE";
    public static final String SUBTITLE = "ALARM_SUBTITLE";
    public static final String NOTIFICATION_ID = "NOTIFICATION_ID";
    public static final String USER_INFO = "USER_INFO";
    public static final String HOUR_OF_DAY = "HOUR_OF_DAY";
    public static final String MINUTE = "MINUTES";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        Object service = context.getSystemService(Context.NOTIFICATION_SERVICE);

        String tickerText = extras.getString(TICKER_TEXT);
        String title = extras.getString(TITLE);
        String text = extras.getString(SUBTITLE);
        String activityClassName = extras.getString(ACTIVITY_CLASS);

        int icon_code = extras.getInt(ICON);
        // Ids that are not decimal integers fall back to 0, and notifications posted with the same
        // id replace each other.
        int notification_id = 0;
        try {
            notification_id = Integer.parseInt(extras.getString(NOTIFICATION_ID));
        } catch (Exception e) {
            Log.d("AlarmReceiver", "Unable to process alarm with id: " + extras.getString(NOTIFICATION_ID));
        }

        Log.d("LocalNotification", "AlarmReceiver invoked! \"" + extras.getString(NOTIFICATION_ID) + "\"" + notification_id);

        Calendar now = Calendar.getInstance();
        int hour  =  extras.getInt(HOUR_OF_DAY);
        int minutes =  extras.getInt(MINUTE);

        int nowHour = now.get(Calendar.HOUR_OF_DAY);
        int nowMinute = now.get(Calendar.MINUTE);

        // skip the alarm when neither the hour nor the minute matches the scheduled time
        if (nowHour != hour && nowMinute != minutes) {
            Log.d("LocalNotification", "AlarmReceiver, ignoring alarm since it is due");
            return;
        }

        NotificationManager notificationManager = (NotificationManager) service;
        Class<?> cls = null;
        try {
            // If the class cannot be loaded, no notification is posted.
            cls = Class.forName(activityClassName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return;
        }
        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent.setClass(context, cls);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // NEW_TASK is needed to start an activity from a receiver's context. Together with the
        // launcher action and category, the tap opens the app much as the launcher would.
        launchIntent.setFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK |
            Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
        );
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, launchIntent, 0);

        // Auto-cancel removes the notification when it is tapped, and the sound is the system
        // default.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
            .setAutoCancel(true)
            .setContentTitle(title)
            .setContentText(text)
            .setContentIntent(contentIntent)
            .setSmallIcon(icon_code)
            .setWhen(System.currentTimeMillis())
            .setTicker(tickerText)
            .setDefaults(Notification.DEFAULT_SOUND)
            .setVibrate(new long[]{0, 100, 200, 300});

        Notification notification = builder.build();

        Log.d("LocalNotification", "Lauch Notification " + title);
        notificationManager.notify(notification_id, notification);
    }
}
