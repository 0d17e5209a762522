/*
 * Tests the end-of-event alarm path without a scheduler. Each test builds the intent an alarm
 * would carry and calls the receiver's onReceive directly. It checks which service was started,
 * builds that service with Robolectric, and runs onHandleIntent on the test thread. Then it reads
 * the event's columns back from the database. Every event ends one hour before setUp, and the
 * repeat value passed is -1 for one-off, 1 for daily and 2 for weekly events, as the assertions
 * show. The end notification is looked up by the event id plus 65656.
 */
package com.telreno.countdown_for_events.final_actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.telreno.countdown_for_events.EventTimersService;
import com.telreno.countdown_for_events.TestSupport;
import com.telreno.countdown_for_events.db.EventDB;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The end-of-event alarms: each receiver starts its service, which shows the end notification and
 * finishes or moves the event forward.
 */
@RunWith(RobolectricTestRunner.class)
public class FinalActionsTest {

    /**
     * The application context serves as the receivers' and services' context and as the source of
     * the NotificationManager.
     */
    private Application app;
    private EventDB db;
    /**
     * This value is fixed once per test, so the expected new ending times come from the same
     * instant the row and the alarm extras hold.
     */
    private long ended;

    @Before
    public void setUp() {
        TestSupport.resetDb();
        app = RuntimeEnvironment.getApplication();
        db = new EventDB(app);
        db.openWritableDB();
        // The end time lies one hour in the past, so the event has already ended when the alarm is
        // handled.
        ended = new DateTime().minusHours(1).getMillis();
    }

    @After
    public void tearDown() {
        TestSupport.resetDb();
    }

    @Test
    public void endNotificationFinishesOneOffEvent() {
        long id = insert(-1);
        runFinalNotification(id, -1, 1, 0);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the row id cast to int plus 65656, so row 1 is looked up as
        // 65657.
        assertNotNull(shadowOf(notifications).getNotification((int) id + 65656));
        assertEquals(1, column(id, "event_finished"));
    }

    @Test
    public void endNotificationMovesDailyEventForward() {
        long id = insert(1);
        runFinalNotification(id, 1, 1, 0);
        // A daily event moves forward by exactly one day from its old end, so an end at 09:00
        // becomes 09:00 the next day, and the event is not finished.
        assertEquals(new DateTime(ended).plusDays(1).getMillis(), column(id, "ending_time"));
        assertEquals(0, column(id, "event_finished"));
    }

    @Test
    public void leadTimeNoticeMarksEventFiredAndItsEndIsNotShownAgain() {
        long id = insert(-1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // event_fire 0 with event_before_time 1 is the lead-time notice, which posts the
        // notification and marks the event as fired.
        runFinalNotification(id, -1, 0, 1);
        assertNotNull(shadowOf(notifications).getNotification((int) id + 65656));
        assertEquals(1, column(id, "event_fired"));
        assertEquals(0, column(id, "event_finished"));
        // EventTimersService is read after FinalNotificationService because getNextStartedService
        // returns started services in order and runFinalNotification already took the first one.
        assertEquals(EventTimersService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Clearing the notifications means a null on the next lookup shows that the second run
        // posted nothing new.
        notifications.cancelAll();
        // The ending alarm for an event already fired still marks it as finished, but it shows no
        // second notification.
        runFinalNotification(id, -1, 1, 1);
        assertNull(shadowOf(notifications).getNotification((int) id + 65656));
        assertEquals(1, column(id, "event_finished"));
    }

    @Test
    public void repeatAlarmMovesWeeklyEventForward() {
        long id = insert(2);
        Intent alarm = new Intent(app, FinalRepeatBroadCastReceiver.class)
                .putExtra("eventId", id).putExtra("ended", ended).putExtra("repeat_mode", 2);
        new FinalRepeatBroadCastReceiver().onReceive(app, alarm);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UpdateTimeService.class.getName(), started.getComponent().getClassName());
        // onHandleIntent is called directly, so the work runs on the test thread and is done
        // before the assertion.
        Robolectric.buildService(UpdateTimeService.class, started).create().get().onHandleIntent(started);
        // The weekly repeat moves the end forward by exactly seven days from ended.
        assertEquals(new DateTime(ended).plusWeeks(1).getMillis(), column(id, "ending_time"));
    }

    private long insert(int repeat) {
        // Both the start and the end take the shared ended value; repeat goes into the same
        // argument slot for every test.
        return db.insertRow("Exam", 2, 0, 0, ended, ended, 0, 0, 0, "", "", repeat, 1, 0, 0);
    }

    /** The alarm EventTimersService arms: the lead-time notice (eventFire 0) or the ending itself (1). */
    private void runFinalNotification(long id, int repeat, int eventFire, int beforeTime) {
        Intent alarm = new Intent(app, FinalNotificationBroadcastReceiver.class)
                .putExtra("eventId", id).putExtra("title", "Exam").putExtra("icon", 2)
                .putExtra("repeat_mode", repeat).putExtra("ended", ended)
                .putExtra("event_fire", eventFire).putExtra("event_before_time", beforeTime);
        new FinalNotificationBroadcastReceiver().onReceive(app, alarm);
        // The started service is taken off the queue, so each call reads the service this receiver
        // call started.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FinalNotificationService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(FinalNotificationService.class, started).create().get().onHandleIntent(started);
    }

    private long column(long id, String name) {
        Cursor cursor = db.getOneRow(id);
        // The row must exist; on a missing id moveToFirst fails and getLong throws.
        cursor.moveToFirst();
        // getColumnIndex gives -1 for an unknown column name, which makes getLong throw, so a
        // misspelled name fails the test.
        long value = cursor.getLong(cursor.getColumnIndex(name));
        cursor.close();
        return value;
    }
}
