package com.milerio.androidx.preference;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;

/**
 * Base of the app's AndroidX settings screens: shows the fragment of {@link #createPreferenceFragment()}.
 */
public abstract class TPreferencesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, createPreferenceFragment())
                    .commit();
        }
    }

    /** The fragment holding this screen's preferences. */
    public abstract PreferenceFragmentCompat createPreferenceFragment();
}
