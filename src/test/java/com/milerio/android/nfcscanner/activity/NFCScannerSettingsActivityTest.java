/*
 * Drives the NFC scanner settings screen in Robolectric, using the preferences' listeners instead
 * of touches. The activity is built and resumed, and its PreferenceFragmentCompat is taken from
 * the content container. The tag-id link must start NFCScannerTagIdSettingsActivity, and that
 * activity must build from the same intent. The data-prefix preference must then put a new value
 * into its formatted summary.
 */
package com.milerio.android.nfcscanner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import app.nfc.settings.NfcScannerPreferenceKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


/** The NFC settings screen opens its sub-screens and shows a changed prefix in its summary. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class NFCScannerSettingsActivityTest {


    @Test
    public void subScreenLinkOpensTagIdSettingsAndPrefixShowsInSummary() {
        NFCScannerSettingsActivity activity = Robolectric.buildActivity(NFCScannerSettingsActivity.class).setup().get();
        // The cast assumes the settings fragment is the one in android.R.id.content; any other
        // fragment there would make it throw ClassCastException.
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                activity.getSupportFragmentManager().findFragmentById(android.R.id.content);

        Preference tagIdPage = fragment.findPreference(NfcScannerPreferenceKeys.PAGE_TAGID_PREFERENCES);
        // The click listener is called directly, so the test fails with a NullPointerException if
        // the preference has no listener set.
        tagIdPage.getOnPreferenceClickListener().onPreferenceClick(tagIdPage);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(NFCScannerTagIdSettingsActivity.class.getName(), started.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(NFCScannerTagIdSettingsActivity.class, started).setup().get());

        EditTextPreference prefix = fragment.findPreference(NfcScannerPreferenceKeys.DATA_PREFIX);
        // callChangeListener runs only the change listener and stores no text. The summary check
        // below therefore passes only if that listener writes the summary itself, here formatting
        // "<<" into the summary string.
        prefix.callChangeListener("<<");
        assertEquals(activity.getString(com.milerio.android.bluescanner.office.R.string.nfcscanner_preferences_data_prefix_summary, "<<"),
                prefix.getSummary().toString());
    }
}
