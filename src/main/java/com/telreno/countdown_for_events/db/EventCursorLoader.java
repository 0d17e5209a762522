/*
 * Loads the event list off the main thread. On every load it reads the sort and hide-finished
 * preferences and turns the sort code into an ORDER BY clause for EventDB. The EventDB passed in
 * must already be open, because getSortedAllRowsNotFinished returns null otherwise.
 */
package com.telreno.countdown_for_events.db;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;

import com.telreno.countdown_for_events.utils.PrefsWrapper;

public class EventCursorLoader extends CursorLoader {
    EventDB db;
    String selection;
    String[] selectionArgs;

    public EventCursorLoader(Context context, EventDB db, String selection, String[] selectionArgs) {
        super(context);
        this.db = db;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
    }

    public EventCursorLoader(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }


    @Override
    public Cursor loadInBackground() {
        String sortingDescription = null;

        int sortPref = PrefsWrapper.getSortPref(getContext());
        boolean hideFinished = PrefsWrapper.getHideFinishedPref(getContext());

        // Codes 0 to 7 map to fixed clauses. Any other value falls back to
        // finished-then-ending-time, the same as 6. Code 7 passes null, so SQLite returns the rows
        // in no set order.
        switch (sortPref) {
            case 0: sortingDescription = (EventContract.EventEntry.COLUMN_NAME_EVENT_COLOR + " DESC");
                break;
            case 1: sortingDescription = (EventContract.EventEntry.COLUMN_NAME_EVENT_COLOR + " ASC");
                break;
            // Unfinished rows (0) come before finished ones, and within each group higher priority
            // comes first.
            case 2: sortingDescription = (EventContract.EventEntry.COLUMN_NAME_EVENT_FINISHED + " ASC ," +
                    EventContract.EventEntry.COLUMN_NAME_NOTIFICATION_PRIORITY + " DESC");
                break;
            case 3: sortingDescription = (EventContract.EventEntry.COLUMN_NAME_EVENT_CREATION_TIME + " DESC");
                break;
            case 4: sortingDescription = (EventContract.EventEntry.COLUMN_NAME_EVENT_ENDING_TIME + " ASC");
                break;
            case 5: sortingDescription = (EventContract.EventEntry.COLUMN_NAME_EVENT_FINISHED + " ASC");
                break;
            case 6: sortingDescription = (EventContract.EventEntry.COLUMN_NAME_EVENT_FINISHED + " ASC ," +
                    EventContract.EventEntry.COLUMN_NAME_EVENT_ENDING_TIME + " ASC");
                break;
            case 7: sortingDescription = null;
                break;
            default:
                sortingDescription = (EventContract.EventEntry.COLUMN_NAME_EVENT_FINISHED + " ASC ," +
                        EventContract.EventEntry.COLUMN_NAME_EVENT_ENDING_TIME + " ASC");
        }
        // With hideFinished true, only rows whose event_finished is 0 are returned.
        Cursor cursor = db.getSortedAllRowsNotFinished(sortingDescription, hideFinished);
        return cursor;
    }

    /**
     * Returns every column of every row, unsorted, and ignores the preferences.
     */
    public Cursor loadInBackgroundWithSelection() {
        Cursor cursor = db.getAllRows();
        return cursor;
    }

}
