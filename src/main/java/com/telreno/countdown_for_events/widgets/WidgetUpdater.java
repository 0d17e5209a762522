/*
 * Redraws every placed home-screen widget of the app. For each of the four provider classes in
 * turn, it asks AppWidgetManager for the widget ids and calls that provider's onUpdate directly on
 * a new instance, with no broadcast. Provider classes with no placed widgets are skipped.
 */
package com.telreno.countdown_for_events.widgets;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import com.telreno.countdown_for_events.widgets.config.big.BigWidgetProvider;
import com.telreno.countdown_for_events.widgets.config.huge.HugeWidgetProvider;
import com.telreno.countdown_for_events.widgets.config.mid.MidWidgetProvider;
import com.telreno.countdown_for_events.widgets.config.small.WidgetProvider;

public class WidgetUpdater {

    public static void updateWidgets(Context context) {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);

        // With a null manager, nothing is redrawn.
        if (widgetManager != null) {

            int[] widgetIds = widgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider.class));

            if (widgetIds.length > 0) {
                // Calling onUpdate directly runs the redraw at once on the calling thread instead
                // of waiting for the system to deliver an update broadcast.
                new WidgetProvider().onUpdate(context, widgetManager, widgetIds);
            }

            widgetIds = widgetManager.getAppWidgetIds(new ComponentName(context, MidWidgetProvider.class));
            if (widgetIds.length > 0) {
                new MidWidgetProvider().onUpdate(context, widgetManager, widgetIds);
            }

            widgetIds = widgetManager.getAppWidgetIds(new ComponentName(context, BigWidgetProvider.class));
            if (widgetIds.length > 0) {
                new BigWidgetProvider().onUpdate(context, widgetManager, widgetIds);
            }

            widgetIds = widgetManager.getAppWidgetIds(new ComponentName(context, HugeWidgetProvider.class));
            if (widgetIds.length > 0) {
                new HugeWidgetProvider().onUpdate(context, widgetManager, widgetIds);
            }

        }

    }

}
