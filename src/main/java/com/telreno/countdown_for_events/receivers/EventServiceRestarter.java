/*
 * On any broadcast it receives, with no check of the intent's action, it starts EventTimersService
 * under a wake lock and then refreshes the widgets. The lock is held until completeWakefulIntent
 * is called for that intent.
 */
package com.telreno.countdown_for_events.receivers;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.telreno.countdown_for_events.EventTimersService;
import com.telreno.countdown_for_events.widgets.WidgetUpdater;

public class EventServiceRestarter extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        startWakefulService(context, new Intent(context, EventTimersService.class));
        WidgetUpdater.updateWidgets(context);
    }
}
