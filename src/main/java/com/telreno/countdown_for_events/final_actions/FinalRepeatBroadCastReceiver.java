/*
 * Turns a repeat alarm broadcast into a wakeful UpdateTimeService start, copying eventId, ended
 * and repeat_mode under the same keys.
 */
package com.telreno.countdown_for_events.final_actions;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

public class FinalRepeatBroadCastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        long eventId = intent.getLongExtra("eventId", 1);
        long ended = intent.getLongExtra("ended",0);
        int repeatMode = intent.getIntExtra("repeat_mode",-1);

        Intent service = new Intent(context, UpdateTimeService.class);
        service.putExtra("eventId",eventId);
        service.putExtra("repeat_mode", repeatMode);
        service.putExtra("ended",ended);
        // The wake lock stays held until UpdateTimeService calls completeWakefulIntent on this
        // intent.
        startWakefulService(context, service);
    }
}
