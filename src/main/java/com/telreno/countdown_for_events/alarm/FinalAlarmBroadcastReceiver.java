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
        // These defaults must match the ones AlarmService reads.
        long eventId = intent.getLongExtra("eventId", 1);
        String title = intent.getStringExtra("title");
        String description = intent.getStringExtra("description");
        int icon = intent.getIntExtra("icon",1);
        int repeatMode = intent.getIntExtra("repeat_mode",-1);
        long ended = intent.getLongExtra("ended",0);
        int eventFire = intent.getIntExtra("event_fire",0);
        int eventBeforeTime = intent.getIntExtra("event_before_time",0);

        Intent service = new Intent(context, AlarmService.class);
        service.putExtra("eventId",eventId);
        service.putExtra("title",title);
        service.putExtra("description",description);
        service.putExtra("icon",icon);
        service.putExtra("repeat_mode",repeatMode);
        service.putExtra("ended",ended);
        service.putExtra("event_fire", eventFire);
        service.putExtra("event_before_time", eventBeforeTime);
        // The wake lock taken here is released by completeWakefulIntent in AlarmService.
        startWakefulService(context, service);
    }
}
