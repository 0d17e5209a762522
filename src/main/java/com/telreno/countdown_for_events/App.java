/*
 * Sets up the process at launch: sends Timber logs to a Crashlytics tree, starts Fabric with
 * Crashlytics, creates the shared analytics wrapper and initializes Joda-Time's Android time-zone
 * data, all before any activity or service runs.
 */
package com.telreno.countdown_for_events;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.telreno.countdown_for_events.utils.analytics.CrashlyticsTimberTree;
import com.telreno.countdown_for_events.utils.analytics.FireBaseAnalytics;

import io.fabric.sdk.android.Fabric;

import net.danlew.android.joda.JodaTimeAndroid;

import timber.log.Timber;

public class App extends Application {

    private FireBaseAnalytics analytics;

    @Override
    public void onCreate() {
        super.onCreate();
        Timber.plant(new CrashlyticsTimberTree());
        Fabric.with(this, new Crashlytics());
        getAnalytics();
        JodaTimeAndroid.init(this);
    }

    /**
     * Creates one FireBaseAnalytics per process on first call; synchronized so two threads making
     * the first call at once cannot each build one.
     */
    public synchronized FireBaseAnalytics getAnalytics() {
        if (analytics == null) {
            analytics = new FireBaseAnalytics(this);
        }
        return analytics;
    }
}
