package com.telreno.countdown_for_events.alarm;

import android.content.Context;
import android.os.PowerManager;

/**
 * Holds at most one partial CPU wake lock, shared by everyone who calls acquireCpuWakeLock.
 */
public class AlarmAlertWakeLock {

    private static PowerManager.WakeLock sCpuWakeLock;

    public static void acquireCpuWakeLock(Context context) {
        // Already held, so it is not taken twice.
        if (sCpuWakeLock != null) {
            return;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        sCpuWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "countdown_for_events:AlarmAlertWakeLock");
        sCpuWakeLock.acquire();
    }

    public static void release() {
        if (sCpuWakeLock != null) {
            sCpuWakeLock.release();
            sCpuWakeLock = null;
        }
    }
}
