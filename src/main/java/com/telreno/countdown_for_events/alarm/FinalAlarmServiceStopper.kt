/*
 * Stops the alarm service when a broadcast arrives, then broadcasts the
 * "finish_from_service_telreno" action so receivers of that action can respond.
 */
package com.telreno.countdown_for_events.alarm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class FinalAlarmServiceStopper : BroadcastReceiver() {

    /**
     * The intent and its extras are ignored, so any delivery runs both steps.
     */
    override fun onReceive(context: Context, intent: Intent?) {
        context.stopService(Intent(context, AlarmService::class.java))
        context.sendBroadcast(Intent("finish_from_service_telreno"))
    }


    companion object {
        const val REQUEST_CODE = 34343
    }
}
