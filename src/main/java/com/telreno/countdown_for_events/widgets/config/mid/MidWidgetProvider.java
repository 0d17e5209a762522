/*
 * Draws 2x1 countdown widgets. For each widget id being updated, it looks up the saved event id
 * and reads that event's row. If no row comes back, it uses the title, end time and icon copied
 * into preferences during configuration. Drawing computes the day count, picks a layout from the
 * saved style index and the TouchWiz margin check, fills the texts and icon, and makes a tap open
 * MainActivity. Deleting a widget removes all five of its preferences.
 */
package com.telreno.countdown_for_events.widgets.config.mid;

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
import com.telreno.countdown_for_events.utils.ResArrays;
import com.telreno.countdown_for_events.utils.TimeTextMaker;
import com.telreno.countdown_for_events.utils.TouchWizDetector;

public class MidWidgetProvider extends AppWidgetProvider {
    /**
     * Opened at the start of each onUpdate and closed at its end, so it is only valid during that
     * call.
     */
    EventDB db;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        db = new EventDB(context);
        db.openWritableDB();

        for (int widgetId : appWidgetIds) {

            int id = PrefsWrapper.getEventIdForWidgetPref(context, widgetId);
            // A null or empty cursor is handled by the fallback below, and the cursor is closed on
            // both paths.
            Cursor cursor = db.getOneRow(id);

            long eventEnd;
            String eventTitle;
            int iconId;

            if(cursor != null && cursor.moveToFirst()) {
                eventEnd = cursor.getLong(cursor.getColumnIndex("ending_time"));
                eventTitle = cursor.getString(cursor.getColumnIndex("title"));
                iconId = cursor.getInt(cursor.getColumnIndex("day_icon"));
                cursor.close();
            } else {
                if (cursor != null)
                    cursor.close();
                eventEnd = PrefsWrapper.getEndedForWidget(context, widgetId);
                eventTitle = PrefsWrapper.getTitleForWidget(context, widgetId);
                iconId = PrefsWrapper.getIconForWidget(context, widgetId);
            }

            redrawWidget(context, widgetId, appWidgetManager, eventEnd, eventTitle, iconId);
        }

        // One connection serves the whole batch of ids and is closed only after the loop.
        db.closeDB();

    }


    private void redrawWidget(Context context, int widgetId, AppWidgetManager appWidgetManager,
                              long eventEnd, String eventTitle,int eventIconId) {

        // The signed count picks the left/passed label, and only afterwards is the sign dropped
        // for display. For example, -3 yields the label computed from -3 and the number text "3".
        int daysLeft = TimeTextMaker.getDaysForWidget(eventEnd);
        String leftPassed = TimeTextMaker.getLeftPassedString(daysLeft, context);
        // The stored icon index is used directly as a position in ResArrays.iconIds.
        int drawableId = ResArrays.iconIds[eventIconId];

        String daysText;
        if (daysLeft < 0) {
            daysLeft = Math.abs(daysLeft);
        }
        daysText = String.valueOf(daysLeft);
        RemoteViews views;
        int layoutId = PrefsWrapper.getLayoutResForWidgetPref(context, widgetId);
        // Clamps a stored index that is too large to the last layout: with two layouts, a saved 2
        // becomes 1.
        if (layoutId >= MidWidgetConfigActivity.widgetLayoutIds.length)
            layoutId = MidWidgetConfigActivity.widgetLayoutIds.length - 1;
        // The TouchWiz variant uses the same index, which relies on both arrays having equal
        // length.
        if (TouchWizDetector.isAlternativeMargins(context))
            views = new RemoteViews(context.getPackageName(), MidWidgetConfigActivity.widgetLayoutIdsTouchWiz[layoutId]);
        else
            views = new RemoteViews(context.getPackageName(), MidWidgetConfigActivity.widgetLayoutIds[layoutId]);

        views.setTextViewText(R.id.mid_widget_title_view, eventTitle);
        views.setImageViewResource(R.id.mid_widget_icon_image_view, drawableId);
        views.setTextViewText(R.id.mid_widget_day_number_textview, daysText);
        views.setTextViewText(R.id.mid_widget_left_passed_textview, leftPassed);

        Intent intent = new Intent(context, MainActivity.class);
        // All widgets share request code 0 and an intent without extras, so they reuse one
        // PendingIntent that opens MainActivity.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        views.setOnClickPendingIntent(R.id.mid_widget_layout, resultPendingIntent);
        appWidgetManager.updateAppWidget(widgetId, views);
    }

    /**
     * Clears each per-widget preference written by MidWidgetConfigActivity.onItemClick, so a later
     * widget that gets the same id starts clean.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for(int widgetId : appWidgetIds) {
            PrefsWrapper.removeEventIdForWidgetPref(context, widgetId);
            PrefsWrapper.removeWidgetLayoutIdPref(context, widgetId);
            PrefsWrapper.removeEndedForWidget(context, widgetId);
            PrefsWrapper.removeTitleForWidget(context, widgetId);
            PrefsWrapper.removeIconForWidget(context, widgetId);

        }
    }

}
