package com.telreno.countdown_for_events.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

public class TouchWizDetector {

    /**
     * True when the default home screen is Samsung's TouchWiz launcher, whose widget cells need
     * the _touch_wiz layouts' margins.
     */
    public static boolean isAlternativeMargins(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = context.getPackageManager()
                .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo == null) {
            return false;
        }
        String packageName = resolveInfo.activityInfo.packageName;
        return "com.sec.android.app.launcher".equals(packageName)
                || "com.sec.android.app.twlauncher".equals(packageName);
    }
}
