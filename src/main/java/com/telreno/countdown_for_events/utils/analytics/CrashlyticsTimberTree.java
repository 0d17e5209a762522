/*
 * Sends each Timber call of priority WARN or higher to Crashlytics as both a log line and a
 * non-fatal exception; isLoggable drops lower priorities.
 */
package com.telreno.countdown_for_events.utils.analytics;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import timber.log.Timber;

public class CrashlyticsTimberTree extends Timber.DebugTree {

    @Override
    protected boolean isLoggable(@Nullable String tag, int priority) {
        return priority >= Log.WARN;
    }

    @Override
    protected void log(int priority, String tag, @NotNull String message, Throwable t) {
        Crashlytics.log(priority, tag, message);

        if (t != null) {
            Crashlytics.logException(t);
        } else {
            // With no throwable, the message is wrapped in a new Exception so it is still reported
            // as an exception.
            Crashlytics.logException(new Exception(message));
        }
    }

}
