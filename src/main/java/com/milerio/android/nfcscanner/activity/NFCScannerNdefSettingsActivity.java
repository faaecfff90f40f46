/*
 * Settings screen for NDEF reading: the base activity hosts the fragment that
 * createPreferenceFragment returns.
 */
package com.milerio.android.nfcscanner.activity;

import com.milerio.android.bluescanner.office.R;
import com.milerio.androidx.preference.TPreferencesActivity;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

/**
 * Activity that offers user settings for NDEF.
 */
public class NFCScannerNdefSettingsActivity extends TPreferencesActivity {

	@Override
	public final PreferenceFragmentCompat createPreferenceFragment() {

		return new NdefPreferencesFragment();
	}

	/**
	 * Builds its preference tree from the NDEF preferences XML resource, rooted at the requested
	 * preference key.
	 */
	public static class NdefPreferencesFragment extends PreferenceFragmentCompat {

		@Override
		public final void onCreatePreferences(Bundle savedInstanceState, String preferenceKey) {

			setPreferencesFromResource(R.xml.nfc_preferences_ndef, preferenceKey);
		}
	}

}
