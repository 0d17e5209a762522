// Stand-in for Crashlytics (com.crashlytics.sdk.android:crashlytics), whose SDK the package
// registries here do not serve. Only the members the app calls; reports go to the Android log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public Crashlytics() {
    }

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }

    /**
     * Only logged; Crashlytics also queues a report.
     */
    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "Non-fatal exception", throwable);
    }
}
