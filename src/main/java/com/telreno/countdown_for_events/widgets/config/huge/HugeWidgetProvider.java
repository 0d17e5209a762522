/*
 * Redraws 4x1 countdown widgets. For each widget id it looks up the event chosen in the config
 * activity, builds the remaining-time texts and the chosen layout, and pushes them to the home
 * screen. Event data comes from EventDB when the row exists, and otherwise from the copy saved in
 * preferences. onDeleted clears the five per-widget preferences that the config activity writes.
 */
package com.telreno.countdown_for_events.widgets.config.huge;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.RemoteViews;

import com.telreno.countdown_for_events.R;
import com.telreno.countdown_for_events.db.EventDB;
import com.telreno.countdown_for_events.events.MainActivity;
import com.telreno.countdown_for_events.utils.PrefsWrapper;
import com.telreno.countdown_for_events.utils.TimeTextMaker;
import com.telreno.countdown_for_events.utils.TouchWizDetector;

public class HugeWidgetProvider extends AppWidgetProvider {

    /**
     * Opened at the start of each onUpdate and closed at its end; nothing outside onUpdate uses
     * it.
     */
    EventDB db;

    @Override
    public void onUpdate(Context context, final AppWidgetManager appWidgetManager,
                         final int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        db = new EventDB(context);
        db.openWritableDB();

        // Each widget id is handled on its own, so one widget with no matching row does not affect
        // the others.
        for (int widgetID : appWidgetIds) {
            int eventId = PrefsWrapper.getEventIdForWidgetPref(context, widgetID);
            Cursor cursor = db.getOneRow(eventId);

            String title;
            long time;
            // When the query returns no row, the widget falls back to the end time and title
            // stored at configuration, so it keeps showing the last known event.
            if (cursor != null && cursor.moveToFirst()) {
                time = cursor.getLong(cursor.getColumnIndex("ending_time"));
                title = cursor.getString(cursor.getColumnIndex("title"));
                cursor.close();
            } else {
                if (cursor != null)
                    cursor.close();
                time = PrefsWrapper.getEndedForWidget(context, widgetID);
                title = PrefsWrapper.getTitleForWidget(context, widgetID);
            }
            redrawWidget(context, widgetID, appWidgetManager, time, title);
        }
        db.closeDB();
    }

    private void redrawWidget(Context context, int widgetID,
                              AppWidgetManager appWidgetManager,
                              long endingTime, String title) {

        String timeText = TimeTextMaker.makeTimeLeftHugeWidget(endingTime, context);
        String timeTextDifferent = TimeTextMaker.getLeftPassedHugeWidget(endingTime, context);
        // Index of the preview page picked in the config activity, used directly as an index into
        // its layout arrays.
        int widgetLayout = PrefsWrapper.getLayoutResForWidgetPref(context, widgetID);

        RemoteViews widgetView;

        // Check widget layout to apply margins in touch wiz devices
        if (TouchWizDetector.isAlternativeMargins(context)) {
            widgetView = new RemoteViews(
                    context.getPackageName(),
                    HugeWidgetConfigActivity.widgetLayoutIdsTouchWiz[widgetLayout]);
        } else {
            widgetView = new RemoteViews(
                    context.getPackageName(),
                    HugeWidgetConfigActivity.widgetLayoutIds[widgetLayout]);
        }

        int days = TimeTextMaker.getDaysForWidget(endingTime);

        widgetView.setTextViewText(R.id.huge_widget_title_textview, title);
        widgetView.setTextViewText(R.id.huge_widget_time_textview, timeText);
        widgetView.setTextViewText(R.id.huge_widget_left_textview, timeTextDifferent);

        // A day count of 0 or 1 hides the extra left/passed text view; any other count shows it.
        if (days == 0 || days == 1) {
            widgetView.setViewVisibility(R.id.huge_widget_left_textview, View.GONE);
        } else {
            widgetView.setViewVisibility(R.id.huge_widget_left_textview, View.VISIBLE);
        }

        Intent openIntent = new Intent(context, MainActivity.class);
        // PendingIntent запускается как Activity!
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        widgetView.setOnClickPendingIntent(R.id.huge_widget_layout, contentIntent);

        appWidgetManager.updateAppWidget(widgetID, widgetView);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int i : appWidgetIds) {
            PrefsWrapper.removeEventIdForWidgetPref(context, i);
            PrefsWrapper.removeWidgetLayoutIdPref(context, i);
            PrefsWrapper.removeEndedForWidget(context, i);
            PrefsWrapper.removeTitleForWidget(context, i);
            PrefsWrapper.removeIconForWidget(context, i);
        }
    }
}
