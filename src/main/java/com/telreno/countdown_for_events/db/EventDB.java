/*
 * Wraps the shared DbHelper and runs every query and update on the event table. The db field stays
 * null until openWritableDB or openReadableDB runs, and most methods use it without a check, so
 * callers must open first. Only the two getSorted methods return null when no connection is open.
 * Queries return raw Cursors that the caller closes, and updates target one row by a numeric _id
 * built into the where clause.
 */
package com.telreno.countdown_for_events.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;

public class EventDB {



    /**
     * Public so that BackupService can close the shared connection around a restore.
     */
    public DbHelper dbHelper;
    /**
     * While the connection is open, the helper returns its cached one, so every EventDB over it
     * ends up holding the same object.
     */
    SQLiteDatabase db;

    Context context;


    public EventDB(Context context) {
        this.dbHelper = DbHelper.getDbHelperInstance(context);
        this.context = context;
    }

    /**
     * Also runs DbHelper's onCreate or onUpgrade when the file is new or older than version 6.
     */
    public void openWritableDB(){
        if (dbHelper != null)
            db = dbHelper.getWritableDatabase();
    }

    private boolean checkDataBase() {
        boolean isdb = false;
        try {
            String myPath = context.getFilesDir().getAbsolutePath().replace("files", "databases") + File.separator
                    + DbHelper.DATABASE_NAME;
            File dbfile = new File(myPath);
            isdb = dbfile.exists();
        } catch (SQLiteException e) {
            System.out.println("Database doesn't exist");
        }
        return isdb;
    }

    public void openReadableDB(){
        // getReadableDatabase normally returns the same writable connection and falls back to
        // read-only only when the disk cannot be written.
        if (dbHelper != null)
            db = dbHelper.getReadableDatabase();
    }

    public void closeDB(){
    }

    public Cursor getAllRows() {
        String where = null;
        Cursor cursor = db.query(EventContract.EventEntry.TABLE_NAME, null, where, null, null , null, null );

        return cursor;
    }


    /**
     * Projection for the pass that cancels alarms before a restore; a cursor built from it can
     * find only these three column names.
     */
    static final String[] COLUMNS_FOR_UPDATE_FINAL_TASKS = {
            EventContract.EventEntry.COLUMN_NAME_EVENT_ID,
            EventContract.EventEntry.COLUMN_NAME_WHAT_TODO,
            EventContract.EventEntry.COLUMN_NAME_NOTIFICATION_SHOW
    };

    public Cursor getRowsToUpdateFinalTasks() {
        // Same filter as getRowsToUpdateEvents, so both restore passes skip finished rows.
        String where = EventContract.EventEntry.COLUMN_NAME_EVENT_FINISHED + " = 0";
        Cursor cursor = db
                .query(EventContract.EventEntry.TABLE_NAME, COLUMNS_FOR_UPDATE_FINAL_TASKS, where, null, null , null, null );

        return cursor;
    }


    static final String[] COLUMNS_FOR_UPDATE_EVENTS = {
            EventContract.EventEntry.COLUMN_NAME_EVENT_ID,
            EventContract.EventEntry.COLUMN_NAME_EVENT_ENDING_TIME,
            EventContract.EventEntry.COLUMN_NAME_REPEAT_EVENT,
            EventContract.EventEntry.COLUMN_NAME_EVENT_FIRED,
            EventContract.EventEntry.COLUMN_NAME_EVENT_TIME_DIFF

    };

    public Cursor getRowsToUpdateEvents() {
        String where = EventContract.EventEntry.COLUMN_NAME_EVENT_FINISHED + " = 0";
        Cursor cursor = db
                .query(EventContract.EventEntry.TABLE_NAME, COLUMNS_FOR_UPDATE_EVENTS, where, null, null , null, null );

        return cursor;
    }

    /**
     * Leaves out _id and creation_time, so cursors from getAllRowsForService carry neither.
     */
    static final String[] COLUMNS = {
            EventContract.EventEntry.COLUMN_NAME_EVENT_TITLE,
            EventContract.EventEntry.COLUMN_NAME_EVENT_ENDING_TIME,
            EventContract.EventEntry.COLUMN_NAME_WHAT_TODO,
            EventContract.EventEntry.COLUMN_NAME_NOTIFICATION_SHOW,
            EventContract.EventEntry.COLUMN_NAME_NOTIFICATION_PRIORITY,
            EventContract.EventEntry.COLUMN_NAME_NOTIFICATION_ONGOING,
            EventContract.EventEntry.COLUMN_NAME_NOTIFICATION_DAY_ICON,
            EventContract.EventEntry.COLUMN_NAME_EVENT_DESCRIPTION,
            EventContract.EventEntry.COLUMN_NAME_EVENT_FINISHED,
            EventContract.EventEntry.COLUMN_NAME_PHONE_NUMBER,
            EventContract.EventEntry.COLUMN_NAME_REPEAT_EVENT,
            EventContract.EventEntry.COLUMN_NAME_EVENT_FIRED,
            EventContract.EventEntry.COLUMN_NAME_EVENT_TIME_DIFF,
            EventContract.EventEntry.COLUMN_NAME_EVENT_COLOR
    };


    public Cursor getAllRowsForService() {
        Cursor cursor = db
                .query(EventContract.EventEntry.TABLE_NAME, COLUMNS, null, null, null , null, null );

        return cursor;
    }

    public Cursor getSortedAllRows(String sorting) {
        Cursor cursor = null;
        // Returns null instead of throwing when no connection has been opened or it was closed, as
        // happens during a restore.
        if(db!=null && db.isOpen()){
            cursor = db
                .query(EventContract.EventEntry.TABLE_NAME, null, null, null, null , null, sorting );

        }

        return cursor;
    }

    public Cursor getSortedAllRowsNotFinished(String sorting, boolean hideFinished) {
        String selection = null;
        Cursor cursor = null;

        // When hideFinished is false, selection stays null and all rows come back, finished or
        // not.
        if(hideFinished) {
            selection = EventContract.EventEntry.COLUMN_NAME_EVENT_FINISHED + " = 0";
        }
        if(db!=null && db.isOpen()) {
            cursor = db
                .query(EventContract.EventEntry.TABLE_NAME, null, selection, null, null , null, sorting );
        }

        return cursor;
    }


    public Cursor getOneRow(long eventId) {
        // The id is a long, so joining it into the where string needs no quoting, and since _id is
        // the primary key at most one row matches.
        String where = EventContract.EventEntry.COLUMN_NAME_EVENT_ID + " = " + eventId;
        Cursor cursor = db
                .query(EventContract.EventEntry.TABLE_NAME, null, where, null, null , null, null );

        return cursor;
    }

    /**
     * Returns the new row's _id, or -1 when SQLite rejects the insert, for example a null title
     * against the not-null column.
     */
    public long insertRow(String title, int dayIcon, int ongoingIcon, int showIcon, long creationTime, long endingTime, int priority, int todo, int eventFinished, String description, String phone, int repeat, int eventFired, int eventTimeBefore, int eventColor) {
        ContentValues cv = new ContentValues();
        cv.put(EventContract.EventEntry.COLUMN_NAME_EVENT_TITLE, title);
        cv.put(EventContract.EventEntry.COLUMN_NAME_NOTIFICATION_DAY_ICON, dayIcon);
        cv.put(EventContract.EventEntry.COLUMN_NAME_NOTIFICATION_ONGOING, ongoingIcon);
        cv.put(EventContract.EventEntry.COLUMN_NAME_NOTIFICATION_SHOW, showIcon);
        cv.put(EventContract.EventEntry.COLUMN_NAME_EVENT_CREATION_TIME, creationTime);
        cv.put(EventContract.EventEntry.COLUMN_NAME_EVENT_ENDING_TIME, endingTime);
        cv.put(EventContract.EventEntry.COLUMN_NAME_NOTIFICATION_PRIORITY, priority);
        cv.put(EventContract.EventEntry.COLUMN_NAME_WHAT_TODO, todo);
        cv.put(EventContract.EventEntry.COLUMN_NAME_EVENT_FINISHED, eventFinished);
        cv.put(EventContract.EventEntry.COLUMN_NAME_EVENT_DESCRIPTION, description);
        cv.put(EventContract.EventEntry.COLUMN_NAME_PHONE_NUMBER, phone);
        cv.put(EventContract.EventEntry.COLUMN_NAME_REPEAT_EVENT, repeat);
        cv.put(EventContract.EventEntry.COLUMN_NAME_EVENT_FIRED, eventFired);
        cv.put(EventContract.EventEntry.COLUMN_NAME_EVENT_TIME_DIFF, eventTimeBefore);
        cv.put(EventContract.EventEntry.COLUMN_NAME_EVENT_COLOR, eventColor);


        return db.insert(EventContract.EventEntry.TABLE_NAME, null, cv);
    }

    /**
     * Deletes only the table row; alarms or notifications scheduled for it are left as they are
     * here.
     */
    public void delRow(long rowID) {
        String where = EventContract.EventEntry.COLUMN_NAME_EVENT_ID + " = " + rowID;
        db.delete(EventContract.EventEntry.TABLE_NAME, where, null);
    }

    /**
     * Overwrites every field except _id, creation time included, so callers pass the old creation
     * time to keep it.
     */
    public void updateRow(long rowID, String title, int dayIcon, int ongoingIcon, int showIcon, long creationTime, long endingTime, int priority, int todo, int eventFinished, String description, String phone, int repeat, int eventFired, int eventTimeBefore, int eventColor) {
        ContentValues cv = new ContentValues();
        cv.put(EventContract.EventEntry.COLUMN_NAME_EVENT_TITLE, title);
        cv.put(EventContract.EventEntry.COLUMN_NAME_NOTIFICATION_DAY_ICON, dayIcon);
        cv.put(EventContract.EventEntry.COLUMN_NAME_NOTIFICATION_ONGOING, ongoingIcon);
        cv.put(EventContract.EventEntry.COLUMN_NAME_NOTIFICATION_SHOW, showIcon);
        cv.put(EventContract.EventEntry.COLUMN_NAME_EVENT_CREATION_TIME, creationTime);
        cv.put(EventContract.EventEntry.COLUMN_NAME_EVENT_ENDING_TIME, endingTime);
        cv.put(EventContract.EventEntry.COLUMN_NAME_NOTIFICATION_PRIORITY, priority);
        cv.put(EventContract.EventEntry.COLUMN_NAME_WHAT_TODO, todo);
        cv.put(EventContract.EventEntry.COLUMN_NAME_EVENT_FINISHED, eventFinished);
        cv.put(EventContract.EventEntry.COLUMN_NAME_EVENT_DESCRIPTION, description);
        cv.put(EventContract.EventEntry.COLUMN_NAME_PHONE_NUMBER, phone);
        cv.put(EventContract.EventEntry.COLUMN_NAME_REPEAT_EVENT, repeat);
        cv.put(EventContract.EventEntry.COLUMN_NAME_EVENT_FIRED, eventFired);
        cv.put(EventContract.EventEntry.COLUMN_NAME_EVENT_TIME_DIFF, eventTimeBefore);
        cv.put(EventContract.EventEntry.COLUMN_NAME_EVENT_COLOR, eventColor);


        String where = EventContract.EventEntry.COLUMN_NAME_EVENT_ID + "=" + rowID;
        db.update(EventContract.EventEntry.TABLE_NAME, cv, where, null);
    }

    /**
     * Changes this single column and leaves every other field as it is; BackupService uses this
     * method and the next two to mark rows finished or fired and to move a repeating row's ending
     * time.
     */
    public void updateFinishedRow(long rowId, int finished) {
        ContentValues cv = new ContentValues();

        cv.put(EventContract.EventEntry.COLUMN_NAME_EVENT_FINISHED, finished);

        String where = EventContract.EventEntry.COLUMN_NAME_EVENT_ID + "=" + rowId;
        db.update(EventContract.EventEntry.TABLE_NAME, cv, where, null);
    }

    public void updateFiredRow(long eventId, int eventFired) {
        ContentValues cv = new ContentValues();
        cv.put(EventContract.EventEntry.COLUMN_NAME_EVENT_FIRED, eventFired);
        String where = EventContract.EventEntry.COLUMN_NAME_EVENT_ID + "=" + eventId;
        db.update(EventContract.EventEntry.TABLE_NAME, cv, where, null);

    }

    public void updateEndedRow(long eventId, long endingTime) {
        ContentValues cv = new ContentValues();
        cv.put(EventContract.EventEntry.COLUMN_NAME_EVENT_ENDING_TIME, endingTime);
        String where = EventContract.EventEntry.COLUMN_NAME_EVENT_ID + "=" + eventId;
        db.update(EventContract.EventEntry.TABLE_NAME, cv, where, null);
    }
}
