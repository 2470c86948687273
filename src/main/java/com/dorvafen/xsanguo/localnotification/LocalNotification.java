/*
 * Converts second-based offsets into calendar times and hands scheduling and cancelling to
 * AlarmHelper on the activity's UI thread.
 */
package com.dorvafen.xsanguo.localnotification;

import android.app.Activity;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;

public class LocalNotification {
    public static final String PLUGIN_NAME = "LocalNotification";

    private AlarmHelper alarm = null;
    Activity context = null;

    public LocalNotification(Activity context){
        this.context = context;
        this.alarm = new AlarmHelper(context);
    }

    /**
     * offset and repeatInterval are in seconds; e.g. offset 3,600 fires one hour from now, and
     * repeatInterval 86,400 becomes 86,400,000 ms.
     */
    public boolean scheduleNotification(final String id, final String title, final String message, long offset, final long repeatInterval, final String userInfo) {
        final Calendar cal = Calendar.getInstance();
        Date fireDate = new Date();
        long fireAtMillis = fireDate.getTime() + 1000 * offset;
        fireDate.setTime(fireAtMillis);
        cal.setTime(fireDate);

        // The application's own icon becomes the small icon of every notification scheduled here.
        final int icon = context.getApplicationInfo().icon;

        // Posted to the UI thread, so this method returns before the alarm exists.
        context.runOnUiThread(new Runnable() {
            public void run() {
                alarm.addAlarm(id, cal, title, message, icon, repeatInterval * 1000, userInfo);
            }
        });


        return false;
    }

    public boolean cancelNotification(final String notificationId){
        Log.d(PLUGIN_NAME, "cancelNotification: Canceling event with id: " + notificationId);
        // The cancel also runs later on the UI thread, so the returned true does not reflect its
        // outcome.
        context.runOnUiThread(new Runnable() {
            public void run() {
                alarm.cancelAlarm(notificationId);
            }
        });
        return true;
    }
}
