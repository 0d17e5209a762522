/*
 * Updates a stored event once its alarm has fired, then refreshes what depends on it. There are
 * two editEvent overloads. The first is for the final-notification path and weighs the eventFire
 * and eventBeforeTime flags. The second is for the repeat path and only moves the end time
 * forward. Each overload opens EventDB, writes, and closes it before doing anything else.
 * Depending on the case, it then cancels a notification, restarts EventTimersService, refreshes
 * widgets and sends the UPDATE_EVENT_LIST local broadcast. The base onHandleIntent does nothing;
 * FinalNotificationService and UpdateTimeService subclass this class and call editEvent from their
 * own handlers.
 */
package com.telreno.countdown_for_events.final_actions;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telreno.countdown_for_events.EventTimersService;
import com.telreno.countdown_for_events.db.EventDB;
import com.telreno.countdown_for_events.utils.RepeatTimeMaker;
import com.telreno.countdown_for_events.widgets.WidgetUpdater;

import org.joda.time.MutableDateTime;

public class EditEventService extends IntentService {

    /**
     * Action of the local broadcast that sendMessage sends after an edit; a receiver must register
     * for this exact string to hear it.
     */
    public static final String UPDATE_EVENT_LIST = "update_events_in_recycler_view";

    /**
     * IntentService uses this name for its worker thread; each subclass supplies its own through a
     * no-argument constructor.
     */
    public EditEventService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

    }

    /*
        Edits event after it fired for the last loop
    */
    public void editEvent(int repeatMode, int eventFire, int eventBeforeTime, long eventId, long ended, Context context){
        // The database is opened writable here and closed in every branch below, before any
        // service is started or broadcast sent.
        EventDB eventDB = new EventDB(context);
        eventDB.openWritableDB();
        // A negative repeatMode takes the one-time path; -1 is also the default that the receivers
        // and services use when the extra is missing.
        if(repeatMode<0) {
            // With eventFire 1 the event is marked finished; otherwise only its fired flag is set
            // and the timers service is restarted.
            if(eventFire == 1) {
                eventDB.updateFinishedRow(eventId, 1);
                eventDB.closeDB();
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    // Cancels the notification posted under the event's own id; the final
                    // notification from FinalNotificationService uses eventId + 65656 and is not
                    // touched here.
                    notificationManager.cancel((int)eventId);
                }
                sendMessage();
            }else{
                eventDB.updateFiredRow(eventId,1);
                eventDB.closeDB();
                context.startService(new Intent(context, EventTimersService.class));
            }
        }else{
            if(eventFire == 1) {
                MutableDateTime mutableDateTime = new MutableDateTime(ended);
                // The do-while always adds at least one period, even if ended is already in the
                // future. For example, if one step were a day, ended at 1 Jan 09:00 and now at 3
                // Jan 10:00 would step to 2 Jan, 3 Jan and then 4 Jan 09:00 before stopping.
                do {
                    mutableDateTime = RepeatTimeMaker.addToDateTime(mutableDateTime, repeatMode);
                } while (mutableDateTime.isBeforeNow());

                // When a pre-alert time is set, the fired flag is cleared to 0 for the new
                // occurrence; with eventBeforeTime 0 it is left as it was.
                if (eventBeforeTime > 0) {
                    eventDB.updateFiredRow(eventId, 0);
                }

                eventDB.updateEndedRow(eventId, mutableDateTime.getMillis());
                eventDB.closeDB();
                WidgetUpdater.updateWidgets(context);
                sendMessage();
            }else{
                eventDB.updateFiredRow(eventId,1);
                eventDB.closeDB();
            }
            // Both repeating branches restart EventTimersService, and only after the database has
            // been closed.
            context.startService(new Intent(context, EventTimersService.class));
        }
    }

    /*
        Disables event if it fired for the last time
    */
    public void editEvent(int repeatMode, long eventId, long ended, Context context){
        // Unlike the other overload, this one never reads or writes the fired flag and always
        // sends the broadcast at the end.
        EventDB eventDB = new EventDB(context);
        eventDB.openWritableDB();
        if(repeatMode<0) {
            eventDB.updateFinishedRow(eventId, 1);
            eventDB.closeDB();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancel((int)eventId);
            }
        }else{
            MutableDateTime mutableDateTime = new MutableDateTime(ended);
            do {
                mutableDateTime = RepeatTimeMaker.addToDateTime(mutableDateTime, repeatMode);
            } while (mutableDateTime.isBeforeNow());
            // Stores the first computed occurrence that is not before now, found by the same
            // stepping loop as the other overload.
            eventDB.updateEndedRow(eventId, mutableDateTime.getMillis());
            eventDB.closeDB();
            context.startService(new Intent(context, EventTimersService.class));
            WidgetUpdater.updateWidgets(context);
        }
        sendMessage();
    }

    /**
     * Broadcasts through this service instance rather than the context argument, so it needs the
     * service itself to be a live context.
     */
    private void sendMessage() {
        Intent intent = new Intent(UPDATE_EVENT_LIST);

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
