/*
 * Moves a repeating event forward, or finishes a one-time one, by passing the intent extras to the
 * inherited editEvent overload that takes no fire flags.
 */
package com.telreno.countdown_for_events.final_actions;

import android.content.Context;
import android.content.Intent;

public class UpdateTimeService extends EditEventService {
    public UpdateTimeService() {
        super("UpdateTimeService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The update runs before the wake lock taken by FinalRepeatBroadCastReceiver is released.
        updateTime(this, intent);
        FinalRepeatBroadCastReceiver.completeWakefulIntent(intent);
    }

    private void updateTime(Context context, Intent intent){
        long eventId = intent.getLongExtra("eventId", 1);
        long ended = intent.getLongExtra("ended",0);
        int repeatMode = intent.getIntExtra("repeat_mode",-1);

        // repeat_mode defaults to -1, so an intent without it marks the event finished.
        editEvent(repeatMode, eventId, ended, context);
    }
}
