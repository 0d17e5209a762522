/*
 * Draws small countdown widgets and clears their settings when they are removed. For each widget
 * id, onUpdate looks up the event id saved by the config activity and reads the title and end time
 * from that event's database row. If no row is found, it falls back to the copies cached in
 * preferences. redrawWidget turns the end time into a day count and fills the layout style the
 * user chose. onDeleted removes the four per-widget preferences that the config activity writes.
 */
package com.telreno.countdown_for_events.widgets.config.small;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.RemoteViews;

import com.telreno.countdown_for_events.R;
import com.telreno.countdown_for_events.db.EventDB;
import com.telreno.countdown_for_events.events.MainActivity;
import com.telreno.countdown_for_events.utils.PrefsWrapper;
import com.telreno.countdown_for_events.utils.TimeTextMaker;

/**
 * A class that gets called by Android
 * when applying theme and updating
 * the widgets
 */

public class WidgetProvider extends AppWidgetProvider {

    /**
     * Opened at the start of each onUpdate and closed at its end; only onUpdate uses it.
     */
    EventDB db;

    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        db = new EventDB(context);
        db.openWritableDB();
        for (int appWidgetId : appWidgetIds) {
            int eventId = PrefsWrapper.getEventIdForWidgetPref(context, appWidgetId);
            Cursor cursor = db.getOneRow(eventId);
            long endTime;
            String title;
            // A null cursor, or one with no rows, selects the values cached in preferences
            // instead.
            if (cursor != null && cursor.moveToFirst()) {
                endTime = cursor.getLong(cursor.getColumnIndex("ending_time"));
                title = cursor.getString(cursor.getColumnIndex("title"));
                // The cursor is closed on both branches before the next widget is handled.
                cursor.close();
            } else {
                if (cursor != null)
                    cursor.close();
                endTime = PrefsWrapper.getEndedForWidget(context, appWidgetId);
                title = PrefsWrapper.getTitleForWidget(context, appWidgetId);
            }
            redrawWidget(context, appWidgetId, appWidgetManager, endTime, title);
        }

        db.closeDB();
    }

    private void redrawWidget(Context context, int appWidgetId, AppWidgetManager appWidgetManager, long endTime, String title) {
        int differenceInDays = TimeTextMaker.getDaysForWidget(endTime);
        String counterText = TimeTextMaker.getDaysTextForSmallWidget(differenceInDays, context);
        // The count is shown without its sign, so 3 days before and 3 days after both display 3;
        // counterText is built from the signed value.
        String daysText = String.valueOf(differenceInDays < 0 ? Math.abs(differenceInDays) : differenceInDays);
        int layoutId = PrefsWrapper.getLayoutResForWidgetPref(context, appWidgetId);
        // layoutId is the pager index saved by the config activity and indexes widgetLayoutIds
        // directly, with no range check.
        RemoteViews views = new RemoteViews(context.getPackageName(),
                WidgetConfigActivity.widgetLayoutIds[layoutId]);
        views.setTextViewText(R.id.small_widget_title_view, title);
        views.setTextViewText(R.id.small_widget_counter_view, daysText);
        views.setTextViewText(R.id.small_widget_day_text_view, counterText);
        Intent intentToOpenDetails = new Intent(context, MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT gives every widget the same PendingIntent to
        // MainActivity, which carries no per-widget data.
        PendingIntent pendingIntentToStartActivity = PendingIntent.getActivity(context,
                0, intentToOpenDetails, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.small_widget_layout, pendingIntentToStartActivity);

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    public void onDeleted(Context context, int[] appWidgetIds) {
        // Removes each of the four preferences stored for every deleted widget id.
        for (int appWidgetID : appWidgetIds) {
            PrefsWrapper.removeEventIdForWidgetPref(context, appWidgetID);
            PrefsWrapper.removeWidgetLayoutIdPref(context, appWidgetID);
            PrefsWrapper.removeEndedForWidget(context, appWidgetID);
            PrefsWrapper.removeTitleForWidget(context, appWidgetID);
        }

    }
}
