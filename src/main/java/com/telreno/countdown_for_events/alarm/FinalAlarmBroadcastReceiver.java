package com.telreno.countdown_for_events.alarm;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

/**
 * Relays the alarm extras unchanged to AlarmService while holding a wake lock until that service
 * has updated the event.
 */
public class FinalAlarmBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // AlarmService reads each extra with its own default, so missing ones stay missing here.
        Intent service = new Intent(context, AlarmService.class).putExtras(intent);
        // The wake lock taken here is released by completeWakefulIntent in AlarmService.
        startWakefulService(context, service);
    }
}
