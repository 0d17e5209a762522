package com.telreno.countdown_for_events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import com.telreno.countdown_for_events.alarm.AlarmService;
import com.telreno.countdown_for_events.alarm.FinalAlarmBroadcastReceiver;
import com.telreno.countdown_for_events.alarm.FinalAlarmServiceStopper;
import com.telreno.countdown_for_events.db.EventDB;
import com.telreno.countdown_for_events.model.Event;
import com.telreno.countdown_for_events.utils.CursorToEventsUtil;
import com.telreno.countdown_for_events.utils.PrefsWrapper;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * An alarm event, from the alarm EventTimersService arms to AlarmService ringing and being stopped.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    private static final Uri SOUND = Uri.parse("content://media/internal/audio/media/7");
    // Joda's clock is held at noon, so an event an hour later still ends today.
    private static final DateTime NOON = new DateTime().withTimeAtStartOfDay().plusHours(12);
    private static final long ENDING = NOON.plusHours(1).getMillis();

    private Application app;
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        TestSupport.resetDb();
        app = RuntimeEnvironment.getApplication();
        DateTimeUtils.setCurrentMillisFixed(NOON.getMillis());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, SOUND), new ShadowMediaPlayer.MediaInfo(600000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(PrefsWrapper.ALARM_RINGTONE, SOUND.toString()).commit();
    }

    @After
    public void tearDown() {
        DateTimeUtils.setCurrentMillisSystem();
        TestSupport.resetDb();
    }

    private long insertAlarmEvent(String title, int repeat) {
        EventDB db = new EventDB(app);
        db.openWritableDB();
        // Alarm action (1) at the end itself: no lead time, so the event counts as fired.
        return db.insertRow(title, 2, 0, 0, NOON.getMillis(), ENDING, 0, 1, 0, title + " notes", "", repeat, 1, 0, 0);
    }

    /** Runs the daily pass, fires the alarms it armed and starts AlarmService with what was sent to it. */
    private ServiceController<AlarmService> ring() {
        ServiceController<EventTimersService> timers = Robolectric.buildService(EventTimersService.class).create();
        timers.get().onHandleIntent(new Intent(app, EventTimersService.class));
        timers.destroy();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (FinalAlarmBroadcastReceiver.class.getName().equals(
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                assertEquals(ENDING, alarm.triggerAtTime);
                send(alarm.operation);
            }
        }
        ServiceController<AlarmService> service = null;
        Intent started;
        int startId = 0;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(AlarmService.class.getName())) {
                service = service == null ? Robolectric.buildService(AlarmService.class, started).create()
                        : service.withIntent(started);
                service.startCommand(0, ++startId);
            }
        }
        return service;
    }

    private static void send(PendingIntent pendingIntent) {
        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Event stored(long id) {
        EventDB db = new EventDB(app);
        db.openWritableDB();
        for (Event event : CursorToEventsUtil.cursorToList(db.getAllRows())) {
            if (event.getId() == id) return event;
        }
        throw new AssertionError("no event " + id);
    }

    @Test
    public void ringsShowsStopActionAndUpdatesEvents() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(PrefsWrapper.ALARM_VIBRATE_KEY, true).commit();
        long oneOff = insertAlarmEvent("Exam", -1);
        long weekly = insertAlarmEvent("Gym", 2);

        AlarmService service = ring().get();

        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Gym", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Gym notes", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(app.getString(R.string.alarm_stop), notification.actions[0].title);
        PendingIntent stop = notification.actions[0].actionIntent;
        assertEquals(FinalAlarmServiceStopper.REQUEST_CODE, shadowOf(stop).getRequestCode());
        assertEquals(FinalAlarmServiceStopper.class.getName(), shadowOf(stop).getSavedIntent().getComponent().getClassName());

        assertEquals(1, stored(oneOff).getEventFinished());
        assertEquals(0, stored(weekly).getEventFinished());
        assertEquals(new DateTime(ENDING).plusWeeks(1).getMillis(), stored(weekly).getEnded());
        // The receiver's wake lock is let go once the event is updated.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void stopActionStopsServiceAndSound() {
        insertAlarmEvent("Exam", -1);
        ServiceController<AlarmService> service = ring();

        send(shadowOf(service.get()).getLastForegroundNotification().actions[0].actionIntent);

        assertEquals(AlarmService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // What the system does with a stopped service.
        service.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }

    @Test
    public void silencesItselfAfterChosenMinutes() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(PrefsWrapper.ALARM_SILENCE_AFTER_KEY, "1").commit();
        insertAlarmEvent("Exam", -1);
        AlarmService service = ring().get();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertFalse(shadowOf(service).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
