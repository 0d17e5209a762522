/*
 * Opens the app's single SQLite database file through one process-wide SQLiteOpenHelper at schema
 * version 6. It creates the event table on the first open and migrates older files.
 * getDbHelperInstance gives every caller the same instance, so EventDB and BackupService share one
 * connection, and a close by one of them affects all the others.
 */
package com.telreno.countdown_for_events.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.telreno.countdown_for_events.db.EventContract.EventEntry;

public class DbHelper extends SQLiteOpenHelper {


    public static final String DATABASE_NAME = "eventDB";
    /**
     * Fresh databases already include event_color, so they never need DATABASE_ADD_NEW_COLUMN.
     */
    private static final String DATABASE_CREATE = "" +
            "CREATE TABLE " + EventEntry.TABLE_NAME +
            "(" + EventEntry.COLUMN_NAME_EVENT_ID + " integer primary key autoincrement, "
            + EventEntry.COLUMN_NAME_EVENT_TITLE + " text not null, "
            + EventEntry.COLUMN_NAME_NOTIFICATION_DAY_ICON + " integer, "
            + EventEntry.COLUMN_NAME_NOTIFICATION_ONGOING + " integer, "
            + EventEntry.COLUMN_NAME_NOTIFICATION_SHOW + " integer,  "
            + EventEntry.COLUMN_NAME_EVENT_CREATION_TIME + " integer,  "
            + EventEntry.COLUMN_NAME_EVENT_ENDING_TIME + " integer,  "
            + EventEntry.COLUMN_NAME_NOTIFICATION_PRIORITY + " integer,  "
            + EventEntry.COLUMN_NAME_WHAT_TODO + " integer,  "
            + EventEntry.COLUMN_NAME_ALARM_TIME + " integer,  "
            + EventEntry.COLUMN_NAME_EVENT_FINISHED + " integer,  "
            + EventEntry.COLUMN_NAME_EVENT_FIRED + " integer,  "
            + EventEntry.COLUMN_NAME_EVENT_TIME_DIFF + " integer,  "
            + EventEntry.COLUMN_NAME_EVENT_DESCRIPTION + " text,  "
            + EventEntry.COLUMN_NAME_PHONE_NUMBER + " text,  "
            + EventEntry.COLUMN_NAME_REPEAT_EVENT + " integer, "
            + EventEntry.COLUMN_NAME_EVENT_COLOR + " integer "
            + ")";

    private static final String DATABASE_ADD_NEW_COLUMN = "ALTER TABLE " 
            + EventEntry.TABLE_NAME
            + " ADD COLUMN "
            + EventEntry.COLUMN_NAME_EVENT_COLOR
            + " INTEGER";

    private static DbHelper dbHelperInstance;

    private static final String DATABASE_DELETE = "DROP TABLE IF EXISTS " + EventEntry.TABLE_NAME;

    /**
     * synchronized so that two threads calling it first at the same time cannot build two helpers;
     * the first caller's context is the one the helper keeps.
     */
    public static synchronized DbHelper getDbHelperInstance(Context context) {
        if (dbHelperInstance == null) {
            dbHelperInstance = new DbHelper(context);
        }
        return dbHelperInstance;
    }

    private DbHelper(Context context) {
        // Raising this number runs onUpgrade on every existing file, including one just restored
        // from a backup.
        super(context, DATABASE_NAME, null, 6);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("db", "--- onCreate database ---");
        db.execSQL(DATABASE_CREATE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("db", "--- onUpdate database ---");
        Log.d("db","---" + oldVersion + newVersion + "---");
        // Only the step from 5 to 6 keeps data, by adding the color column. Any other upgrade
        // drops the table and recreates it empty, losing every event.
        if (oldVersion == 5 && newVersion == 6) {
            db.execSQL(DATABASE_ADD_NEW_COLUMN);
        }else {
            db.execSQL(DATABASE_DELETE);
            onCreate(db);
        }

    }
}
