/*
 * Tests the settings screen. Two tests start from MainActivity with rows already in the database.
 * They read the list, leave through the settings menu item, tick a checkbox in SettingsActivity,
 * come back, and read the list again. The other two tests build SettingsActivity alone and act on
 * one preference: the summary of the silence list, and the shortcut notification. screen() finds
 * the PreferenceFragment that SettingsActivity places in the content container.
 */
package com.telreno.countdown_for_events.settings;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;


import com.telreno.countdown_for_events.R;
import com.telreno.countdown_for_events.TestSupport;
import com.telreno.countdown_for_events.events.MainActivity;
import com.telreno.countdown_for_events.events.MainScreen;
import com.telreno.countdown_for_events.fragments.PreferenceScreenFragment;
import com.telreno.countdown_for_events.utils.TimeTextMaker;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private Context app;

    @Before
    public void setUp() {
        TestSupport.resetDb();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        TestSupport.resetDb();
    }

    private static PreferenceFragment screen(ActivityController<SettingsActivity> settings) {
        // The fragment is found by the content container id, and the cast fails if that fragment
        // is not a PreferenceFragment.
        return (PreferenceFragment) settings.get().getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Opens settings from MainActivity's menu, lets the change run there, then returns. */
    private void changeFromMain(ActivityController<MainActivity> main, String key) {
        // Clicking the menu item only queues the start of SettingsActivity, and the next line
        // reads that intent back.
        shadowOf(main.get()).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        // MainActivity is paused and stopped before settings is set up, the same order as when a
        // new activity covers it.
        main.pause().stop();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        ((CheckBoxPreference) screen(settings).findPreference(key)).setChecked(true);
        // Settings is destroyed before MainActivity restarts, so the change is already made when
        // restart, start and resume run.
        settings.pause().stop().destroy();
        main.restart().resume();
        // Idling lets any reload started on return finish before the rows are read.
        MainScreen.idle();
    }

    @Test
    public void showYearsSwitchesTimeLeftToYearsAndMonths() {
        // The end is 2 years and 3 months ahead, so with years shown the text must carry a years
        // part.
        long ending = new DateTime().plusYears(2).plusMonths(3).getMillis();
        MainScreen.insert(app, "Far", ending, 0, 0);
        ActivityController<MainActivity> main = MainScreen.launch();
        // The expected text comes from the same TimeTextMaker call with false, so the test checks
        // that the option changes the text and not its format.
        assertEquals(TimeTextMaker.makeTimeLeftString(ending, app, false),
                MainScreen.rows(main.get(), R.id.event_time_left).get(0));

        changeFromMain(main, PreferenceScreenFragment.SHOW_YEARS_AND_MONTHS);

        String left = MainScreen.rows(main.get(), R.id.event_time_left).get(0);
        assertEquals(TimeTextMaker.makeTimeLeftString(ending, app, true), left);
        assertTrue(left, left.contains(app.getString(R.string.notification_years_exception)));
    }

    @Test
    public void hideFinishedHidesFinishedEventsOnReturn() {
        MainScreen.insert(app, "Coming", new DateTime().plusDays(3).getMillis(), 0, 0);
        MainScreen.insert(app, "Over", new DateTime().minusDays(3).getMillis(), 1, 0);
        ActivityController<MainActivity> main = MainScreen.launch();
        // Before the change both rows show, with the coming event first and the finished one after
        // it.
        assertEquals(asList("Coming", "Over"), MainScreen.titles(main.get()));

        changeFromMain(main, PreferenceScreenFragment.HIDE_FINISHED_EVENTS);

        assertEquals(singletonList("Coming"), MainScreen.titles(main.get()));
    }

    @Test
    public void silenceListShowsItsSummary() {
        ListPreference silence = (ListPreference) screen(Robolectric.buildActivity(SettingsActivity.class).setup())
                .findPreference(PreferenceScreenFragment.ALARM_SILENCE_KEY);
        // The summary follows the stored value: the default reads as 10 minutes, "600" reads as
        // the never text, and any other value reads as its number followed by the minutes word.
        assertEquals("10 " + app.getString(R.string.settings_minutes), silence.getSummary().toString());

        silence.setValue("600");
        assertEquals(app.getString(R.string.settings_alarm_silent_never), silence.getSummary().toString());
        silence.setValue("15");
        assertEquals("15 " + app.getString(R.string.settings_minutes), silence.getSummary().toString());
    }

    @Test
    public void shortcutSwitchPostsAndRemovesTheNotification() {
        CheckBoxPreference shortcut = (CheckBoxPreference) screen(Robolectric.buildActivity(SettingsActivity.class).setup())
                .findPreference(PreferenceScreenFragment.SHOW_SHORTCUT);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        shortcut.setChecked(true);
        // The "channel.messages" channel must exist once the shortcut is posted.
        assertNotNull(notifications.getNotificationChannel("channel.messages"));
        assertNotNull(shadowOf(notifications).getNotification(PreferenceScreenFragment.ID_SHORTCUT));

        shortcut.setChecked(false);
        // Unticking the checkbox removes the notification with the same id.
        assertNull(shadowOf(notifications).getNotification(PreferenceScreenFragment.ID_SHORTCUT));
    }
}
