/*
 * Schedules a PendingIntent for an exact wall-clock time in milliseconds that wakes the device and
 * may fire while idle. AlarmManagerCompat chooses the nearest call the device's API level
 * supports.
 */
package com.telreno.countdown_for_events.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.AlarmManagerCompat;

public class AlarmManagerUtil {

    public static void setAlarm(Context context, long timeMillis, PendingIntent pendingIntent) {

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Without an alarm service the call does nothing and reports no error.
        if (alarmManager == null) {
            return;
        }

        AlarmManagerCompat.setExactAndAllowWhileIdle(alarmManager, AlarmManager.RTC_WAKEUP, timeMillis, pendingIntent);
    }
}
