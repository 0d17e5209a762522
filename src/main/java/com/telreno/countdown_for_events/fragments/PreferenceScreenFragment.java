/*
 * Shows the app settings from R.xml.preferences and reacts to changes. The change listener is
 * registered in onResume and unregistered in onStop. Each change is dispatched by key: two keys
 * set the PrefsWrapper changed flag, and one of those also restarts EventTimersService. One key
 * posts or cancels a persistent shortcut notification, and the silence key rewrites that
 * preference's summary.
 */
package com.telreno.countdown_for_events.fragments;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.telreno.countdown_for_events.EventTimersService;
import com.telreno.countdown_for_events.R;
import com.telreno.countdown_for_events.events.MainActivity;
import com.telreno.countdown_for_events.utils.PrefsWrapper;

/*
    Just settings and nothing to see here. Move on
 */
public class PreferenceScreenFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * These keys are the cases matched in onSharedPreferenceChanged; changes under any other key
     * are ignored.
     */
    public static final String SHOW_YEARS_AND_MONTHS = "show_year_and_months";
    public static final String SHOW_SHORTCUT = "app_shortcut_in_notifications";
    public static final String HIDE_FINISHED_EVENTS = "hide_finished_events";
    public static final String ALARM_SILENCE_KEY = "alarm_silence_after_key";

    /**
     * A fixed id lets deleteShortcutNotification cancel exactly the notification that
     * createShortcutNotification posted.
     */
    public static final int ID_SHORTCUT = 5379;

    /**
     * Used both when registering the shortcut channel and in the notification builder.
     */
    private static final String CHANNEL_ID = "channel.messages";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }

    @Override
    public void onStop() {
        super.onStop();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Matches the registration made in onResume.
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Preference silenceAfterPref = findPreference(ALARM_SILENCE_KEY);
        // The stored value "600" is shown as the "never" text; any other value is shown as the
        // number plus the minutes string, for example "30" followed by the minutes text. "10" is
        // the default when nothing is stored.
        if(sharedPreferences.getString(silenceAfterPref.getKey(),"10").equals("600")){
            silenceAfterPref.setSummary(getResources().getString(R.string.settings_alarm_silent_never));
        }else {
            silenceAfterPref.setSummary(sharedPreferences.getString(silenceAfterPref.getKey(), "10") + " " + getResources().getString(R.string.settings_minutes));
        }
        // Registered after the summary is set, so that first summary comes from this method, not
        // from a change callback.
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the four listed keys have cases; any other key falls through the switch with no
        // effect.
        switch (key) {
            case SHOW_YEARS_AND_MONTHS:
                // Sets the changed flag through PrefsWrapper and then restarts EventTimersService.
                PrefsWrapper.setPrefsChangedPref(getActivity(), true);
                Intent intent = new Intent(getActivity(), EventTimersService.class);
                getActivity().startService(intent);
                break;
            case HIDE_FINISHED_EVENTS:
                // This key only sets the flag and does not restart the timers service.
                PrefsWrapper.setPrefsChangedPref(getActivity(), true);
                break;
            case SHOW_SHORTCUT:
                // The new value decides the action: true posts the shortcut notification, false
                // cancels it.
                if (sharedPreferences.getBoolean(SHOW_SHORTCUT, false)) {
                    createShortcutNotification();
                } else {
                    deleteShortcutNotification();
                }
                break;
            case ALARM_SILENCE_KEY:
                Preference silenceAfterPref = findPreference(ALARM_SILENCE_KEY);
                // Applies the same "600" means never rule as onResume, so the summary stays
                // correct while the screen is open.
                if(sharedPreferences.getString(ALARM_SILENCE_KEY,"10").equals("600")){
                    silenceAfterPref.setSummary(getString(R.string.settings_alarm_silent_never));
                }else{
                    silenceAfterPref.setSummary(sharedPreferences.getString(ALARM_SILENCE_KEY, "10") + " " + getString(R.string.settings_minutes));
                }
                break;
        }
    }

    private void createShortcutNotification() {
        Intent openIntent = new Intent(getActivity(), MainActivity.class);
        // Marks the launch as coming from the shortcut notification through the
        // "from_notification" extra.
        openIntent.putExtra("from_notification", "notification");
        PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(), 0, openIntent, 0);

        NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel exists only from API 26 on; creating it again is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.shortcut_channel_name), NotificationManager.IMPORTANCE_LOW));
        }
        RemoteViews collapsedView = new RemoteViews(getActivity().getPackageName(), R.layout.remote_view_app_shortcut);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getActivity(), CHANNEL_ID)
                .setContent(collapsedView)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.image_done)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_MIN);
        if (notificationManager != null) {
            notificationManager.notify(ID_SHORTCUT, builder.build());
        }
    }

    private void deleteShortcutNotification() {
        NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(ID_SHORTCUT);
        }
    }
}
