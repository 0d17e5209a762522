package com.telreno.countdown_for_events.settings;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.telreno.countdown_for_events.fragments.PreferenceScreenFragment;

/**
 * Hosts the preference screen; opened from MainActivity's menu.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreate the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new PreferenceScreenFragment())
                    .commit();
        }
    }
}
