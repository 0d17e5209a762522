/*
 * Robolectric tests that run one pass of EventTimersService by hand and check the notifications
 * and alarms it leaves behind, and that the boot receiver starts that service again. Each test
 * resets the process-wide DbHelper before and after it runs, so every test gets a new database
 * bound to its own application. Rows are inserted straight through EventDB. alarmFor then searches
 * the shadow AlarmManager for the pending intent aimed at a given component class, so the order of
 * the scheduled alarms does not matter.
 */
package com.telreno.countdown_for_events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.telreno.countdown_for_events.db.EventDB;
import com.telreno.countdown_for_events.final_actions.FinalNotificationBroadcastReceiver;
import com.telreno.countdown_for_events.receivers.EventServiceRestarter;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.util.ReflectionHelpers;

/**
 * The daily EventTimersService pass and the boot receiver that restarts it.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    private Application app;
    private EventDB db;

    @Before
    public void setUp() {
        TestSupport.resetDb();
        app = RuntimeEnvironment.getApplication();
        db = new EventDB(app);
        db.openWritableDB();
    }

    @After
    public void tearDown() {
        TestSupport.resetDb();
    }

    @Test
    public void dailyPassPostsCountdownArmsTodaysReminderAndSchedulesNextRun() throws InterruptedException {
        long now = System.currentTimeMillis();
        // The assertions expect a notification posted under this row's id. The due row below
        // differs in its fourth and fourteenth arguments and its end date, and gets no
        // notification.
        long shown = db.insertRow("Shown", 2, 0, 1, now, new DateTime().plusDays(10).getMillis(), 0, 0, 0, "", "", -1, 0, 0, 0);
        // Notification a day before (time-before option 6) of an event ending tomorrow: due today.
        long dueToday = db.insertRow("Due", 2, 0, 0, now, new DateTime().plusDays(1).getMillis(), 0, 0, 0, "", "", -1, 0, 6, 0);

        Intent intent = new Intent(app, EventTimersService.class);
        ServiceController<EventTimersService> service = Robolectric.buildService(EventTimersService.class, intent).create();
        // onHandleIntent is called directly on the created service, so the whole pass runs on the
        // test thread and is finished before the assertions read the shadows.
        service.get().onHandleIntent(intent);

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are keyed by the row id cast to int, so the ids returned by insertRow find
        // them.
        assertNotNull(shadowOf(notifications).getNotification((int) shown));
        assertNull(shadowOf(notifications).getNotification((int) dueToday));
        ScheduledAlarm reminder = alarmFor(FinalNotificationBroadcastReceiver.class);
        // The reminder alarm's saved intent must carry the due row's id under "eventId"; 0 is only
        // the default returned when the extra is absent.
        assertEquals(dueToday, shadowOf(reminder.operation).getSavedIntent().getLongExtra("eventId", 0));
        ScheduledAlarm nextRun = alarmFor(EventTimersService.class);
        // The next run must be a service PendingIntent, not a broadcast, so that the alarm starts
        // EventTimersService itself.
        assertTrue(shadowOf(nextRun.operation).isService());
        assertTrue(nextRun.triggerAtTime > now);

        // Destroying the service ends its worker thread.
        Thread worker = ((Looper) ReflectionHelpers.getField(service.get(), "mServiceLooper")).getThread();
        service.destroy();
        // The five-second cap makes a worker that never stops fail the assertion below instead of
        // hanging the run.
        worker.join(5000);
        assertFalse(worker.isAlive());
    }

    @Test
    public void bootRestartsTimerService() {
        // The receiver is invoked directly with the boot action, and the test then reads the
        // service start it queued on the application.
        new EventServiceRestarter().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(EventTimersService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /**
     * Returns the first scheduled alarm whose saved intent names target's class. If none matches,
     * it throws an AssertionError carrying the simple class name, which fails the test.
     */
    private ScheduledAlarm alarmFor(Class<?> target) {
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            if (target.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                return alarm;
            }
        }
        throw new AssertionError("no alarm for " + target.getSimpleName());
    }
}
