/*
 * Makes a daily pass over every stored event. For each unfinished row it refreshes a countdown
 * notification when that is enabled, and arms an AlarmManager broadcast for a reminder, alarm or
 * repeat update that falls due today. onHandleIntent reads the cursor row by row and passes the
 * values to the prepare methods, which pack them into intent extras and call
 * AlarmManagerUtil.setAlarm. After the loop it schedules its own next start just after the coming
 * midnight, so each day gets its own pass. A CPU wake lock is taken at the start of handling and
 * released in onDestroy.
 */
package com.telreno.countdown_for_events;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.telreno.countdown_for_events.alarm.AlarmAlertWakeLock;
import com.telreno.countdown_for_events.alarm.FinalAlarmBroadcastReceiver;
import com.telreno.countdown_for_events.db.EventDB;
import com.telreno.countdown_for_events.events.MainActivity;
import com.telreno.countdown_for_events.final_actions.FinalNotificationBroadcastReceiver;
import com.telreno.countdown_for_events.final_actions.FinalRepeatBroadCastReceiver;
import com.telreno.countdown_for_events.utils.AlarmManagerUtil;
import com.telreno.countdown_for_events.utils.PrefsWrapper;
import com.telreno.countdown_for_events.utils.RepeatTimeMaker;
import com.telreno.countdown_for_events.utils.ResArrays;
import com.telreno.countdown_for_events.utils.TimeTextMaker;

import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.MutableDateTime;

public class EventTimersService extends IntentService {
    private static final String CHANNEL_ID = "counter";


    EventDB db;
    Cursor cursor;
    /**
     * Base request codes. Each PendingIntent adds the event id to one of them, so every event gets
     * its own alarm of each kind: event 5 gives alarm code 5697 and notification code 7463.
     */
    public static final int FINAL_DO_NOTHING_REQUEST_CODE = 6712;
    public static final int FINAL_ALARM_REQUEST_CODE = 5692;
    public static final int FINAL_NOTIFICATION_REQUEST_CODE = 7458;
    public static final int RESCHEDULE_EVENT_SERVICE_REQUEST_CODE = 1348;


    /**
     * The system uses this public no-argument constructor to create the service; the string names
     * the worker thread.
     */
    public EventTimersService() {
        super("EventTimersService");
    }

    public EventTimersService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Held until onDestroy so the device stays awake while rows are read and alarms are set;
        // IntentService calls onDestroy once its queue is empty.
        AlarmAlertWakeLock.acquireCpuWakeLock(this);
        int showIcon, notifPriority, whatToDo, iconId, repeat, eventFired, timeBefore, ongoing;
        boolean completed;
        long eventId, timeMillis, ending, timeToFire;
        String description, title;
        db = new EventDB(this);
        db.openWritableDB();
        cursor = db.getAllRows();
        // A null or empty cursor skips the loop. The cursor is still closed if present, and the
        // next run is still scheduled.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // Finished events are skipped entirely: no notification refresh and no alarm.
                completed = cursor.getInt(cursor.getColumnIndex("event_finished")) != 0;
                if (!completed) {

                    showIcon = cursor.getInt(cursor.getColumnIndex("show_icon"));
                    whatToDo = cursor.getInt(cursor.getColumnIndex("what_todo"));
                    eventId = cursor.getLong(cursor.getColumnIndex("_id"));
                    title = cursor.getString(cursor.getColumnIndex("title"));
                    iconId = cursor.getInt(cursor.getColumnIndex("day_icon"));
                    ongoing = cursor.getInt(cursor.getColumnIndex("ongoing"));
                    ending = cursor.getLong(cursor.getColumnIndex("ending_time"));
                    notifPriority = cursor.getInt(cursor.getColumnIndex("notif_priority"));
                    description = cursor.getString(cursor.getColumnIndex("description"));
                    cursor.getString(cursor.getColumnIndex("phone_number"));
                    repeat = cursor.getInt(cursor.getColumnIndex("repeat_event"));
                    eventFired = cursor.getInt(cursor.getColumnIndex("event_fired"));
                    timeBefore = cursor.getInt(cursor.getColumnIndex("event_time_before"));
                    boolean showYears = PrefsWrapper.getShowYearsPref(this);
                    // Only a show_icon of 1 posts the countdown notification. It is rebuilt on
                    // every pass and replaces the previous one.
                    if (showIcon == 1) {
                        updateCustomNotification(eventId, title, iconId, ongoing, ending, notifPriority, showYears);
                    }


                    // timeMillis is the reminder offset derived from event_time_before, so the
                    // reminder moment is ending minus that offset. Both day counts compare local
                    // dates only and ignore time of day: at 23:50 with an ending at 00:10 the next
                    // day, days = 1.
                    timeMillis = RepeatTimeMaker.getMillisInDiff(new MutableDateTime(), timeBefore);
                    DateTime todayTime = new DateTime().withSecondOfMinute(0).withMillisOfSecond(0);
                    DateTime endingTime = new DateTime(ending);
                    int days = Days.daysBetween(todayTime.toLocalDate(), endingTime.toLocalDate()).getDays();
                    DateTime reminderTime = endingTime.minus(timeMillis);
                    int reminderDays = Days.daysBetween(todayTime.toLocalDate(), reminderTime.toLocalDate()).getDays();


                    // While event_fired is 0 the reminder is still pending. Its broadcast is set
                    // for ending minus the offset, but only when that moment falls on today's
                    // date. Because the service reruns after each midnight, a reminder dated later
                    // gets armed on its own day.
                    if (eventFired == 0) {

                        timeToFire = ending - timeMillis;
                        if (reminderDays == 0) {
                            // what_todo 0 fires a notification and 1 an alarm; any other value
                            // sets nothing in this branch.
                            if (whatToDo == 0) {
                                prepareIntentForFinalNotification(eventId, title, iconId, description, repeat, eventFired, timeToFire, timeBefore);
                            } else if (whatToDo == 1) {
                                prepareIntentForAlarm(eventId, title, description, repeat, eventFired, timeToFire, timeBefore, iconId);
                            }
                        }
                    } else {

                        // Once the reminder has fired, the ending time itself is armed on the day
                        // it falls. what_todo 3 only schedules the repeat update, with no visible
                        // alert.
                        if (days == 0) {
                            if (whatToDo == 0) {
                                prepareIntentForFinalNotification(eventId, title, iconId, description, repeat, eventFired, ending, timeBefore);
                            } else if (whatToDo == 1) {
                                prepareIntentForAlarm(eventId, title, description, repeat, eventFired, ending, timeBefore, iconId);
                            }  else if (whatToDo == 3) {
                                prepareIntentForUpdate(repeat, eventId, ending);
                            }
                        }
                    }

                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        // Arms the next pass after all rows are handled, then signals through the receiver class
        // that the wakeful intent is complete.
        scheduleNextStartForService();
        FinalNotificationBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Sends FinalRepeatBroadCastReceiver the event id, ending time and repeat mode at the ending
     * moment. FLAG_UPDATE_CURRENT puts these extras into any existing PendingIntent with the same
     * code, so each pass reuses that PendingIntent instead of creating another.
     */
    private void prepareIntentForUpdate(int repeat, long eventId, long ending) {
        Intent intentUpdate = new Intent(this, FinalRepeatBroadCastReceiver.class);
        intentUpdate.putExtra("eventId", eventId);
        intentUpdate.putExtra("ended", ending);
                intentUpdate.putExtra("repeat_mode", repeat);
        PendingIntent updatePending = PendingIntent.getBroadcast(this, (int) (FINAL_DO_NOTHING_REQUEST_CODE + eventId), intentUpdate, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManagerUtil.setAlarm(this, ending, updatePending);
    }

    /**
     * Packs the event into extras for FinalAlarmBroadcastReceiver and arms it at timeToFire. That
     * is the reminder time before the event fires and the ending time after it; the extra "ended"
     * carries that same fire time.
     */
    private void prepareIntentForAlarm(long id, String title, String description, int repeat, int eventFired, long timeToFire, int notifTimeBefore, int iconId) {

        Intent intentToAlarm = new Intent(this, FinalAlarmBroadcastReceiver.class);
        intentToAlarm.putExtra("eventId", id);
        intentToAlarm.putExtra("title", title);
        intentToAlarm.putExtra("description", description);
        intentToAlarm.putExtra("repeat_mode", repeat);
        intentToAlarm.putExtra("event_fire", eventFired);
        intentToAlarm.putExtra("ended", timeToFire);
        intentToAlarm.putExtra("event_before_time", notifTimeBefore);
        intentToAlarm.putExtra("icon", iconId);

        PendingIntent alarmPending = PendingIntent.getBroadcast(this, (int) (FINAL_ALARM_REQUEST_CODE + id), intentToAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManagerUtil.setAlarm(this, timeToFire, alarmPending);
    }

    /**
     * Sends the same extras as the alarm path but to FinalNotificationBroadcastReceiver, with the
     * id cast to int plus 7458 as request code.
     */
    private void prepareIntentForFinalNotification(long id, String title, int iconId, String body, int repeat, int eventFired, long timeToFire, int notifTimeBefore) {

        Intent intentForAlarm = new Intent(this, FinalNotificationBroadcastReceiver.class);
        intentForAlarm.putExtra("eventId", id);
        intentForAlarm.putExtra("title", title);
        intentForAlarm.putExtra("icon", iconId);
        intentForAlarm.putExtra("description", body);
        intentForAlarm.putExtra("repeat_mode", repeat);
        intentForAlarm.putExtra("ended", timeToFire);
        intentForAlarm.putExtra("event_fire", eventFired);
        intentForAlarm.putExtra("event_before_time", notifTimeBefore);


        PendingIntent pending = PendingIntent.getBroadcast(this, (int) id + FINAL_NOTIFICATION_REQUEST_CODE, intentForAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManagerUtil.setAlarm(this, timeToFire, pending);

    }

    /**
     * Builds a custom RemoteViews notification with the title, countdown text and chosen icon. It
     * is posted under the event id cast to int, so each event keeps one notification that later
     * passes overwrite.
     */
    public void updateCustomNotification(long id, String title, int iconNumber, int ongoing, long ending, int notifPriority, boolean showYears) {
        createNotificationChannel();
        Intent openIntent = new Intent(this, MainActivity.class);
        // Request code 0 with no flags, so every event's notification shares this one
        // PendingIntent that opens MainActivity.
        PendingIntent pi = PendingIntent.getActivity(this, 0, openIntent, 0);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        String timeText =TimeTextMaker.makeNotificationString( ending, this, showYears);
        int daysLeft = TimeTextMaker.getDaysLeft( ending);
        // An ongoing column of 1 makes the notification dismissable; any other value pins it as
        // ongoing.
        boolean isOngoing = ongoing != 1;
        RemoteViews mRemoteView = new RemoteViews(getPackageName(), R.layout.remote_view);
        mRemoteView.setTextViewText(R.id.notification_event_title, title);
        mRemoteView.setTextViewText(R.id.notification_event_time, timeText);
        // iconNumber indexes ResArrays.iconIds directly, so the stored day_icon must lie within
        // that array.
        mRemoteView.setImageViewResource(R.id.notification_event_icon, ResArrays.iconIds[iconNumber]);

        // The level argument selects a level of the small-icon drawable from daysLeft, so the
        // status-bar icon can follow the days remaining. setPriority takes effect below API 26,
        // where channels do not exist.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContent(mRemoteView)
                    .setSmallIcon(R.drawable.day_counter, daysLeft)//day counter
                .setContentIntent(pi)
                .setOngoing(isOngoing)
                .setPriority(notifPriority);

        if (manager != null) {
            manager.notify((int) id, builder.build());
        }
    }


    /**
     * Importance LOW governs these notifications on API 26 and above. Creating a channel whose id
     * already exists does not add a second channel, so calling this on every refresh is harmless.
     */
    private void createNotificationChannel() {
        // Create the NotificationChannel, only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.counter_notifications_channel_name);
            String description = getString(R.string.counter_notifications_channel_description);
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            // Register the channel with the system
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Sets the next run for tomorrow at 00:00:10 local time: the calendar is set to today's
     * midnight plus ten seconds, then one day is added. A pass at 15:30 schedules 00:00:10 the
     * next day. Milliseconds keep their current value.
     */
    private void scheduleNextStartForService() {
        PendingIntent pendingIntent = PendingIntent.getService(this, RESCHEDULE_EVENT_SERVICE_REQUEST_CODE, new Intent(this, EventTimersService.class), PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 10);
        c.add(Calendar.DATE, 1);
        long firstTime = c.getTimeInMillis();
        AlarmManagerUtil.setAlarm(this, firstTime, pendingIntent);


    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started with intents; binding is not supported and throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        // Pairs with the acquire at the start of onHandleIntent.
        AlarmAlertWakeLock.release();
        super.onDestroy();
    }


}
