/*
 * Draws 3x1 countdown widgets. For each widget id it looks up the event id saved in preferences
 * and reads that event's ending time and title from EventDB. When the row is missing, it uses the
 * title and time saved at configuration instead. It renders these into the layout chosen for that
 * widget, and tapping the widget opens MainActivity. Deleting a widget removes its four preference
 * entries.
 */
package com.telreno.countdown_for_events.widgets.config.big;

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
import com.telreno.countdown_for_events.utils.TouchWizDetector;

public class BigWidgetProvider extends AppWidgetProvider {

    /**
     * Opened and closed within each onUpdate call, so no connection is held between calls.
     */
    EventDB db;

    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        db = new EventDB(context);
        db.openWritableDB();

        for (int widgetId : appWidgetIds) {

            int id = PrefsWrapper.getEventIdForWidgetPref(context, widgetId);
            long ended = 0;
            String title = "";
            Cursor cursor = db.getOneRow(id);
            // A null cursor or an empty result, for example after the event was deleted, takes the
            // fallback branch; the cursor is closed in both branches.
            if (cursor != null && cursor.moveToFirst()) {
                ended = cursor.getLong(cursor.getColumnIndex("ending_time"));
                title = cursor.getString(cursor.getColumnIndex("title"));
                cursor.close();
            } else {
                if (cursor != null)
                    cursor.close();
                ended = PrefsWrapper.getEndedForWidget(context, widgetId);
                title = PrefsWrapper.getTitleForWidget(context, widgetId);
            }

            redrawWidget(context, widgetId, appWidgetManager, ended, title);
        }

        db.closeDB();

    }

    private void redrawWidget(final Context context, final int appWidgetId, final AppWidgetManager appWidgetManager, final long ended, final String title) {
        int days = TimeTextMaker.getDaysForWidget(ended);
        String daysAndNumberForWidget = TimeTextMaker.getDaysAndNumberForWidget(days, context);
        String leftPassedString = TimeTextMaker.getLeftPassedString(days, context);
        String headerDays;
        if (days >= 0) {
            headerDays = String.valueOf(days);
        } else {
            headerDays = String.valueOf(Math.abs(days));
        }

        int layoutId = PrefsWrapper.getLayoutResForWidgetPref(context, appWidgetId);

        RemoteViews views;

        // A stored layout value above 2 falls back to the first layout. Otherwise the value
        // indexes widgetLayoutIds, or widgetLayoutIdsTouchWiz when the device needs alternative
        // margins.
        if (layoutId > 2) {
            views = new RemoteViews(context.getPackageName(), BigWidgetConfigActivity.widgetLayoutIds[0]);
        } else {

            if (TouchWizDetector.isAlternativeMargins(context)) {
                views = new RemoteViews(context.getPackageName(), BigWidgetConfigActivity.widgetLayoutIdsTouchWiz[layoutId]);
            } else {
                views = new RemoteViews(context.getPackageName(), BigWidgetConfigActivity.widgetLayoutIds[layoutId]);
            }
        }

        views.setTextViewText(R.id.big_widget_title_view, title);
        views.setTextViewText(R.id.big_widget_counter_view, daysAndNumberForWidget);
        views.setTextViewText(R.id.big_widget_day_text_view, leftPassedString);


        // set on click intent for widget main area
        Intent intent = new Intent(context, MainActivity.class);
        // Request code 0 and an identical intent give every widget the same PendingIntent, which
        // only opens MainActivity.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.big_widget_layout, pIntent);

        // Replaces the widget's whole view with these RemoteViews.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onDeleted(final Context context, final int[] appWidgetIds) {

        // Clears the event id, layout, ending time and title saved for each removed widget, so
        // nothing saved for it is left in preferences.
        for (int widgetId : appWidgetIds) {
            PrefsWrapper.removeEventIdForWidgetPref(context, widgetId);
            PrefsWrapper.removeWidgetLayoutIdPref(context, widgetId);
            PrefsWrapper.removeEndedForWidget(context, widgetId);
            PrefsWrapper.removeTitleForWidget(context, widgetId);
        }
    }

}
