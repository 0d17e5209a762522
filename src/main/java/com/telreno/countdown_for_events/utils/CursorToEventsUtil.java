/*
 * Maps rows of a database Cursor onto Event objects by column name. cursorToList collects every
 * row into an ArrayList, while cursorToEvent reads only the first row. Both read the same sixteen
 * columns with the same mapping, so a field added to Event needs the same change in both methods.
 * Neither method closes the cursor; whoever passed it in must close it.
 */
package com.telreno.countdown_for_events.utils;

import android.database.Cursor;

import com.telreno.countdown_for_events.model.Event;

import java.util.ArrayList;

public class CursorToEventsUtil {
    public static ArrayList<Event> cursorToList(Cursor cursor) {
        ArrayList<Event> events = new ArrayList<>();
        // moveToFirst returns false on an empty cursor, so a null or empty cursor yields an empty
        // list, never null.
        if (cursor != null && cursor.moveToFirst()) {
            // The loop is a do-while because moveToFirst has already placed the cursor on the
            // first row. The loop ends when moveToNext passes the last row, which leaves the
            // cursor positioned after it.
            do {
                // Every column named here must be in the cursor's projection; getColumnIndex
                // returns -1 for a column it cannot find.
                long id = cursor.getLong(cursor.getColumnIndex("_id"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                // Column names differ from the Event field names: day_icon feeds icon, show_icon
                // feeds show, and event_time_before feeds endedTimeDiff.
                int iconId = cursor.getInt(cursor.getColumnIndex("day_icon"));
                int ongoing = cursor.getInt(cursor.getColumnIndex("ongoing"));
                int show = cursor.getInt(cursor.getColumnIndex("show_icon"));
                long created = cursor.getLong(cursor.getColumnIndex("creation_time"));
                long ended = cursor.getLong(cursor.getColumnIndex("ending_time"));
                int priority = cursor.getInt(cursor.getColumnIndex("notif_priority"));
                int whatToDo = cursor.getInt(cursor.getColumnIndex("what_todo"));
                int eventFinished = cursor.getInt(cursor.getColumnIndex("event_finished"));
                String description = cursor.getString(cursor.getColumnIndex("description"));
                String phoneNumber = cursor.getString(cursor.getColumnIndex("phone_number"));
                int repeat = cursor.getInt(cursor.getColumnIndex("repeat_event"));
                int fired = cursor.getInt(cursor.getColumnIndex("event_fired"));
                int endedTimeDiff = cursor.getInt(cursor.getColumnIndex("event_time_before"));
                int eventColor = cursor.getInt(cursor.getColumnIndex("event_color"));


                // Arguments follow the constructor's signature, which takes iconId before ongoing.
                events.add(new Event(id, title, iconId, ongoing, show, created, ended, priority, whatToDo,
                        eventFinished, description, phoneNumber, repeat, fired, endedTimeDiff, eventColor));

            } while (cursor.moveToNext());
        }

        return events;
    }

    public static Event cursorToEvent(Cursor cursor) {
        // Only the first row is read; any further rows are ignored and the cursor is left on row
        // one.
        if (cursor != null && cursor.moveToFirst()) {
            long id = cursor.getLong(cursor.getColumnIndex("_id"));
            String title = cursor.getString(cursor.getColumnIndex("title"));
            int iconId = cursor.getInt(cursor.getColumnIndex("day_icon"));
            int ongoing = cursor.getInt(cursor.getColumnIndex("ongoing"));
            int show = cursor.getInt(cursor.getColumnIndex("show_icon"));
            long created = cursor.getLong(cursor.getColumnIndex("creation_time"));
            long ended = cursor.getLong(cursor.getColumnIndex("ending_time"));
            int priority = cursor.getInt(cursor.getColumnIndex("notif_priority"));
            int whatToDo = cursor.getInt(cursor.getColumnIndex("what_todo"));
            int eventFinished = cursor.getInt(cursor.getColumnIndex("event_finished"));
            String description = cursor.getString(cursor.getColumnIndex("description"));
            String phoneNumber = cursor.getString(cursor.getColumnIndex("phone_number"));
            int repeat = cursor.getInt(cursor.getColumnIndex("repeat_event"));
            int fired = cursor.getInt(cursor.getColumnIndex("event_fired"));
            int endedTimeDiff = cursor.getInt(cursor.getColumnIndex("event_time_before"));
            int eventColor = cursor.getInt(cursor.getColumnIndex("event_color"));

            return new Event(id, title, iconId, ongoing, show, created, ended, priority, whatToDo,
                    eventFinished, description, phoneNumber, repeat, fired, endedTimeDiff, eventColor);
        }

        // This is reached for a null or empty cursor, so callers must check the result for null.
        return null;
    }
}
