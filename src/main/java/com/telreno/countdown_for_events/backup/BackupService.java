/*
 * Copies the app's SQLite event database to a folder on external storage and restores it from
 * there. Each job runs on the IntentService worker thread, one intent at a time. startBackup and
 * startLoad put a marker extra on the intent, and onHandleIntent checks for it. A restore cancels
 * the final alarms and notifications of unfinished events, closes the shared DbHelper connection
 * and overwrites the file. It then reopens the file, brings past-due events up to date, restarts
 * EventTimersService and refreshes widgets, and every outcome is reported as text through
 * sendMessage.
 */
package com.telreno.countdown_for_events.backup;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telreno.countdown_for_events.EventTimersService;
import com.telreno.countdown_for_events.R;
import com.telreno.countdown_for_events.alarm.FinalAlarmBroadcastReceiver;
import com.telreno.countdown_for_events.db.DbHelper;
import com.telreno.countdown_for_events.db.EventContract;
import com.telreno.countdown_for_events.db.EventDB;
import com.telreno.countdown_for_events.final_actions.FinalNotificationBroadcastReceiver;
import com.telreno.countdown_for_events.utils.RepeatTimeMaker;
import com.telreno.countdown_for_events.widgets.WidgetUpdater;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import org.joda.time.DateTime;
import org.joda.time.MutableDateTime;

public class BackupService extends IntentService {
    public static final String BACKUP_EXTRA = "backupp";
    public static final String LOAD_EXTRA = "loadd";
    public static final String BACKUP_MESSAGE = "backup_result_message";
    /**
     * Set only by a restore, to an EventDB over the shared DbHelper; the backup path never uses
     * it.
     */
    private EventDB db;

    public BackupService(String name) {
        super(name);
    }

    public BackupService() {
        super("BackupService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Only the presence of each extra is checked, not its value. An intent carrying both runs
        // the backup and skips the load, and an intent with neither does nothing.
        if (intent.hasExtra(BACKUP_EXTRA)) {
            backupEvents();
        } else if (intent.hasExtra(LOAD_EXTRA)) {
            loadEvents();
        }

    }

    private void backupEvents() {
        // Only MEDIA_MOUNTED, a read-write mount, lets the backup go on; a read-only mount is a
        // different state and gets the "no SD card" message.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {

            // check if folder exist and create it if not
            String backupFolderPath = Environment.getExternalStorageDirectory().getPath() + "/" + "countdown_for_events";
            File backupFolder = new File(backupFolderPath);
            // An existing directory is used as is. Otherwise mkdirs creates it together with any
            // missing parents, and it also fails when a plain file already holds that name, which
            // sends the failure message.
            if (backupFolder.exists() && backupFolder.isDirectory()) {
                    saveDb(backupFolderPath);
            } else if (backupFolder.mkdirs()) {
                saveDb(backupFolderPath);
            } else {
                sendMessage(getString(R.string.save_to_sd_card_failed));
            }
        } else {
            sendMessage(getString(R.string.backup_no_sd_card));
        }
    }

    private void saveDb(String backupFolderPath) {
        // getDatabasePath resolves the same file that the SQLiteOpenHelper opens, since both use
        // DATABASE_NAME.
        String internalDBPath = getApplicationContext().getDatabasePath(DbHelper.DATABASE_NAME).getPath();
        File sd2 = Environment.getExternalStorageDirectory();

        if (sd2.canWrite()) {

            // initializing files
            String backupDBPath = DbHelper.DATABASE_NAME;
            File currentDB = new File(internalDBPath);
            // The backup keeps the database's own file name, so each backup replaces the previous
            // one, and loadEvents looks for exactly this name.
            File backupDB = new File(backupFolderPath, backupDBPath);
            // The shared connection is closed first, so that SQLite writes what its log still
            // holds into the file being copied.
            DbHelper.getDbHelperInstance(this).close();
            // Both channels are closed when the copy ends, whether or not it failed.
            try (FileChannel src = new FileInputStream(currentDB).getChannel();
                 FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
                // FileOutputStream truncates the backup file when it opens it, so a smaller
                // database leaves no old bytes from an earlier, larger backup.
                dst.transferFrom(src, 0, src.size());
                sendMessage(getString(R.string.backup_save_events_saved_to) + backupDB.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
                sendMessage(getString(R.string.save_to_sd_card_failed));
            }
        }
    }

    private void loadEvents() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {

            // Same folder and file name that saveDb writes to.
            String loadPath = Environment.getExternalStorageDirectory().getPath() + "/countdown_for_events/" +
                    DbHelper.DATABASE_NAME;
            File loadFile = new File(loadPath);
            if (loadFile.exists()) {
                db = new EventDB(this);

                // Opening writably here also runs DbHelper's onCreate or onUpgrade on the current
                // file before its rows are read for cancelling.
                db.openWritableDB();
                // Must run on the old file, because the alarms and notifications it cancels belong
                // to the events about to be replaced, and their ids are gone once the file is
                // overwritten.
                removeFinalTasks();
                // The shared connection is closed while its file is replaced, so that no log or
                // cached page of the old file outlives it, and opened again on the restored file.
                db.dbHelper.close();
                // loadDB returns the "loaded from" text, or the error text when the copy failed.
                String msg = loadDB(loadPath);
                // Reopening makes SQLiteOpenHelper compare the restored file's stored version with
                // 6. A version-5 backup gets the color column added, and a backup at any other
                // older version has its table dropped and recreated.
                db.openWritableDB();
                // Past-due rows from the backup are fixed before the timer service and widgets are
                // started, so both see the updated times and flags.
                queryForUpdateEvents();

                startService(new Intent(this, EventTimersService.class));
                WidgetUpdater.updateWidgets(this);

                sendMessage(msg);
            } else {
                sendMessage(getString(R.string.backup_load_no_saved_events_present));
            }

        } else {
            sendMessage(getString(R.string.backup_no_sd_card));
        }
    }

    /**
     * Overwrites the internal database file with the backup file, while the shared connection is
     * closed.
     */
    private String loadDB(String loadPath) {
        // Stays empty when the storage root cannot be read, and the broadcast then carries this
        // empty text.
        String msg = "";

        String internalDBPath = getDatabasePath(DbHelper.DATABASE_NAME).getPath();

        try {
            if (Environment.getExternalStorageDirectory().canRead()) {

                File currentDB = new File(internalDBPath);
                File backupDB = new File(loadPath);

                // Opening either file happens inside the try, so a missing or unreadable file also
                // ends in the catch below.
                try (FileChannel src = new FileInputStream(backupDB).getChannel();
                     FileChannel dst = new FileOutputStream(currentDB).getChannel()) {
                    dst.transferFrom(src, 0, src.size());
                }
                msg = getString(R.string.backup_load_events_loaded_from) + backupDB.toString();
            }
        } catch (Exception e) {

            // Any exception, not only IOException, is caught, and its toString is appended to the
            // localized prefix.
            msg = getString(R.string.backup_load_something_went_wrong) + e.toString();

        }
        return msg;
    }

    /**
     * this method queries database for events to update, if some events hasn't finished
     * but its time is in the past it will find them and update.
     */
    private void queryForUpdateEvents() {
        // Only rows with event_finished = 0 come back, so finished events are never moved or
        // marked again.
        Cursor cursor = db.getRowsToUpdateEvents();

        // moveToFirst returns false on an empty result, so the loop body never runs when there are
        // no rows.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // getColumnIndex finds these names only because each of them is in
                // COLUMNS_FOR_UPDATE_EVENTS.
                long eventId = cursor.getLong(cursor.getColumnIndex(EventContract.EventEntry.COLUMN_NAME_EVENT_ID));
                // if event has repeatingTime, then we should update his fields to the future.

                int repeat = cursor.getInt(cursor.getColumnIndex(EventContract.EventEntry.COLUMN_NAME_REPEAT_EVENT));
                int eventFired = cursor.getInt(cursor.getColumnIndex(EventContract.EventEntry.COLUMN_NAME_EVENT_FIRED));
                long endingTime = cursor.getLong(cursor.getColumnIndex(EventContract.EventEntry.COLUMN_NAME_EVENT_ENDING_TIME));
                int eventTimeBefore = cursor.getInt(cursor.getColumnIndex(EventContract.EventEntry.COLUMN_NAME_EVENT_TIME_DIFF));
                updateEvents(repeat, eventFired, eventId, endingTime, eventTimeBefore);


            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * updates event and sets its values to future
     */
    private void updateEvents(int repeat, int eventFired, long eventId, long endingTime, int eventTimeBefore) {
        // Acts only when the stored ending time is already past. A negative repeat marks a
        // non-repeating row: the first pass that finds it past sets event_fired, and a later pass,
        // seeing it already fired, sets event_finished.
        DateTime currentTime = new DateTime(endingTime);
        if (currentTime.isBeforeNow()) {
            // if event is not repeating
            if (repeat < 0) {
                // marking event as finished if it has fired, otherwise as fired
                if (eventFired == 1) {
                    db.updateFinishedRow(eventId, 1);
                } else {
                    db.updateFiredRow(eventId, 1);
                }
                // if event repeating we should calculate next run time
            } else {
                // checking that event has fired
                if (eventFired == 1) {
                    // The do-while advances at least once and stops at the first time that is not
                    // before now. For example, if each addToDateTime step added one day and the
                    // end was 2.5 days ago, three steps would leave it half a day ahead.
                    MutableDateTime mutableDateTime = new MutableDateTime(endingTime);
                    do {
                        mutableDateTime = RepeatTimeMaker.addToDateTime(mutableDateTime, repeat);
                    } while (mutableDateTime.isBeforeNow());

                    // event_fired is cleared only when event_time_before is positive; with 0, the
                    // row keeps fired = 1 while its ending time moves forward.
                    if (eventTimeBefore > 0) {
                        db.updateFiredRow(eventId, 0);
                    }
                    db.updateEndedRow(eventId, mutableDateTime.getMillis());

                    // if event is not fired then we just mark it
                    // we know that it repeating cos repeat >= 0
                } else {
                    // A repeating row that has not fired only gets the flag on this pass; its time
                    // is moved on a later pass, once fired is 1.
                    db.updateFiredRow(eventId, 1);
                }

            }
        }
    }

    /**
     * For each unfinished row, cancels the final alarm selected by what_todo and, when show_icon
     * is 1, the notification whose id equals the row id.
     */
    private void removeFinalTasks() {
        Cursor cursor = db.getRowsToUpdateFinalTasks();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                long eventId = cursor.getLong(cursor.getColumnIndex(EventContract.EventEntry.COLUMN_NAME_EVENT_ID));
                int showIcon = cursor.getInt(cursor.getColumnIndex(EventContract.EventEntry.COLUMN_NAME_NOTIFICATION_SHOW));
                int whatTodo = cursor.getInt(cursor.getColumnIndex(EventContract.EventEntry.COLUMN_NAME_WHAT_TODO));

                // The row id, narrowed to int, serves as the notification id and as the offset
                // added to both request codes, so cancelling finds only what was created with
                // these same numbers.
                int uniqueCode = (int) eventId;

                turnOffFinalTask(whatTodo, uniqueCode);

                if (showIcon == 1) {
                    NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    if (mNotificationManager != null) {
                        mNotificationManager.cancel(uniqueCode);
                    }
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * AlarmManager.cancel matches only an equal PendingIntent: the same receiver class, the same
     * request code (base plus id) and an equal intent. what_todo 0 targets the notification
     * receiver and 1 the alarm receiver; any other value cancels nothing.
     */
    private void turnOffFinalTask(int whatTodo, int uniqueCode) {
        AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);

        if (whatTodo == 0) {
            Intent notificationIntent = new Intent(getApplicationContext(), FinalNotificationBroadcastReceiver.class);
            PendingIntent pending = PendingIntent.getBroadcast(getApplicationContext(), EventTimersService.FINAL_NOTIFICATION_REQUEST_CODE +
                    uniqueCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarm.cancel(pending);
        } else if (whatTodo == 1) {
            Intent alarmIntent = new Intent(getApplicationContext(), FinalAlarmBroadcastReceiver.class);
            PendingIntent pending = PendingIntent.getBroadcast(getApplicationContext(), EventTimersService.FINAL_ALARM_REQUEST_CODE +
                    uniqueCode, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarm.cancel(pending);
        }
    }

    /**
     * The broadcast stays inside the app process. Receivers registered with LocalBroadcastManager
     * for the "update_events_in_recycler_view" action get the text under BACKUP_MESSAGE.
     */
    private void sendMessage(String msg) {

        Intent intent = new Intent("update_events_in_recycler_view");
        intent.putExtra(BACKUP_MESSAGE, msg);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Key and value are the same string; onHandleIntent looks only at the key.
     */
    public static void startBackup(Context context) {
        Intent intent = new Intent(context, BackupService.class);
        intent.putExtra(BackupService.BACKUP_EXTRA, BackupService.BACKUP_EXTRA);
        context.startService(intent);
    }

    public static void startLoad(Context context) {
        Intent intent = new Intent(context, BackupService.class);
        intent.putExtra(BackupService.LOAD_EXTRA, BackupService.LOAD_EXTRA);
        context.startService(intent);
    }
}
