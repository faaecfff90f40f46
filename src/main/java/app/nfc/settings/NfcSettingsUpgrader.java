/*
 * Moves NFC scanner preferences saved below configuration version 3 onto the current keys when
 * onUpgrade receives such a version. Each block reads old keys through the raw SharedPreferences
 * and writes their meaning under new keys through the PreferenceStore. It then removes the old
 * keys. A legacy key that is absent makes its block do nothing.
 */
package app.nfc.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.cf.CounterPair;

import app.scan4.Dispatcher;

import com.milerio.android.bluescanner.TApplicationBase;
import com.milerio.android.bluescanner.office.R;

import app.nfc.tech.TagTechnology;

import app.prefs.PreferenceStore;

import app.prefs.PreferenceFilterBase;

import java.util.HashSet;
import java.util.Set;

public final class NfcSettingsUpgrader extends PreferenceFilterBase {

  /** Returns the configuration version required by this filter. */
  @Override
  public int getVersion() {
    return application.getResources().getInteger(R.integer.nfcscanner_pref_version);
  }

  /** Name of this upgrader.  */
  @Override
  public String getName() {
    return "nfcscanner";
  }

  /** Creates a new filter. */
  public NfcSettingsUpgrader(TApplicationBase application, CounterPair[] triggers) {
    super(application, triggers);
  }

  @Override
  public void onUpgrade(int oldVersion, PreferenceStore store) {
    // Every migration sits behind this check, so stores at version 3 or above are untouched here.
    if (oldVersion < 3) {
      final SharedPreferences preferences = (SharedPreferences) store.preferences;

      // Migrate NFC_V_ENABLED and NFC_OTHER_ENABLED to TECHNOLOGIES
      final boolean hasNfcVAndOther = preferences.contains(NfcScannerPreferenceKeys.NFC_V_ENABLED) && preferences.contains(NfcScannerPreferenceKeys.NFC_OTHER_ENABLED);

      // Both old flags must exist; if only one was saved, nothing is migrated and both keys stay.
      if (hasNfcVAndOther) {
        final boolean nfcVEnabled = preferences.getBoolean(NfcScannerPreferenceKeys.NFC_V_ENABLED, true);
        final boolean nfcOtherEnabled = preferences.getBoolean(NfcScannerPreferenceKeys.NFC_OTHER_ENABLED, true);

        // NDEF, NfcA, NfcB, NfcF and IsoDep form the former "other" group
        final Set<String> technologies = new HashSet();

        // NFC-V on and other off gives {NfcV}. Both off gives an empty set, which load then reads
        // as no technologies at all.
        if (nfcVEnabled) technologies.add(TagTechnology.NfcV.name());
        if (nfcOtherEnabled) {
          technologies.add(TagTechnology.NDEF.name());
          technologies.add(TagTechnology.NfcA.name());
          technologies.add(TagTechnology.NfcB.name());
          technologies.add(TagTechnology.NfcF.name());
          technologies.add(TagTechnology.IsoDep.name());
        }

        // The set goes through the editor from edit() followed by save(), unlike the single values
        // written further down.
        store.edit().putStringSet(NfcScannerPreferenceKeys.TECHNOLOGIES, technologies);
        store.save();

        store.remove(NfcScannerPreferenceKeys.NFC_V_ENABLED);
        store.remove(NfcScannerPreferenceKeys.NFC_OTHER_ENABLED);
      }

      // Migrate NFC_{V,OTHER}_REVERSE_TAGID to TAGID_OUTPUT_REVERSED
      boolean hasReverseTagId = false;
      // Values used when the old ones cannot be read: NFC-V reversed, other technologies not.
      boolean nfcVReverseTagId = true, nfcOtherReverseTagId = false;

      // Up to version 1, reversal lived in two booleans, and both must exist for this step to run.
      if (oldVersion <= 1) {
        hasReverseTagId = preferences.contains(NfcScannerPreferenceKeys.NFC_V_REVERSE_UID) && preferences.contains(NfcScannerPreferenceKeys.NFC_OTHER_REVERSE_TAGID);

        if (hasReverseTagId) {
          nfcVReverseTagId = preferences.getBoolean(NfcScannerPreferenceKeys.NFC_V_REVERSE_UID, true);
          nfcOtherReverseTagId = preferences.getBoolean(NfcScannerPreferenceKeys.NFC_OTHER_REVERSE_TAGID, false);

          store.remove(NfcScannerPreferenceKeys.NFC_V_REVERSE_UID);
          store.remove(NfcScannerPreferenceKeys.NFC_OTHER_REVERSE_TAGID);
        }
      } else if (oldVersion == 2) {
        // At version 2 this key held one boolean for all technologies, copied here to both flags.
        // If reading it throws, for example on a value of another type, hasReverseTagId stays true
        // and the defaults give {NfcV}.
        hasReverseTagId = preferences.contains(NfcScannerPreferenceKeys.TAGID_OUTPUT_REVERSED);
        if (hasReverseTagId) {
          try {
            nfcVReverseTagId = preferences.getBoolean(NfcScannerPreferenceKeys.TAGID_OUTPUT_REVERSED, false);
            nfcOtherReverseTagId = nfcVReverseTagId;
          } catch (Exception e) {
            // Keep the defaults.
          }
        }
      }

      // The set replaces whatever was under TAGID_OUTPUT_REVERSED, including the version 2
      // boolean. Other technologies map only to NfcA, NfcB and NfcF here, without the NDEF and
      // IsoDep of the technologies step.
      if (hasReverseTagId) {
        final Set<String> technologies = new HashSet();
        if (nfcOtherReverseTagId) {
          technologies.add(TagTechnology.NfcA.name());
          technologies.add(TagTechnology.NfcB.name());
          technologies.add(TagTechnology.NfcF.name());
        }
        if (nfcVReverseTagId) {
          technologies.add(TagTechnology.NfcV.name());
        }
        store.edit().putStringSet(NfcScannerPreferenceKeys.TAGID_OUTPUT_REVERSED, technologies);
        store.save();
      }

      // Migrate read-UID to tagid-read-enabled
      replaceLegacyField(store, NfcScannerPreferenceKeys.TAGID_READ_ENABLED, NfcScannerPreferenceKeys.NFC_OTHER_SEND_TAGID);

      // Migrate hex grouping for other technologies
      if (preferences.contains(NfcScannerPreferenceKeys.NFC_OTHER_GROUP_HEX)) {
        // The format becomes HEX either way; a true grouping flag gives a single-space separator,
        // and false gives an empty one.
        store.putString("HEX", NfcScannerPreferenceKeys.TAGID_OUTPUT_FORMAT);
        store.putString(preferences.getBoolean(NfcScannerPreferenceKeys.NFC_OTHER_GROUP_HEX, true) ? " " : "", NfcScannerPreferenceKeys.TAGID_OUTPUT_HEX_SEPARATOR);

        store.remove(NfcScannerPreferenceKeys.NFC_OTHER_GROUP_HEX);
      }

      // Remove obsolete NFC-V confirmation setting and "send-UID" flag.
      store.remove(NfcScannerPreferenceKeys.NFC_V_CONFIRM_NEEDED);
      store.remove(NfcScannerPreferenceKeys.NFC_V_SEND_UID);
      // Migrate data-enabled to read-enabled
      if (preferences.contains(NfcScannerPreferenceKeys.NFC_V_DATA_ENABLED)) {
        // Read-enabled follows the stored block length, not the old flag's value. "4" gives true;
        // "0", an empty string or an absent key gives false. "00" gives true, because the check
        // compares text.
        final String nfcVDataBlockLength = preferences.getString(NfcScannerPreferenceKeys.NFC_V_DATA_BLOCK_LENGTH, "0");
        final boolean nfcVReadEnabled = !TextUtils.isEmpty(nfcVDataBlockLength) && !nfcVDataBlockLength.equals("0");
        store.putBoolean(NfcScannerPreferenceKeys.NFC_V_READ_ENABLED, nfcVReadEnabled);
        store.remove(NfcScannerPreferenceKeys.NFC_V_DATA_ENABLED);
      }

      // Migrate reverse user data to output reversed
      replaceLegacyField(store, NfcScannerPreferenceKeys.NFC_V_OUTPUT_REVERSED, NfcScannerPreferenceKeys.NFC_V_REVERSE_USER_DATA);

      // Migrate hex grouping for NFC-V
      if (preferences.contains(NfcScannerPreferenceKeys.NFC_V_GROUP_HEX)) {
        // Same mapping as the tag ID hex grouping, applied to the NFC-V output keys.
        store.putString("HEX", NfcScannerPreferenceKeys.NFC_V_OUTPUT_FORMAT);
        store.putString(preferences.getBoolean(NfcScannerPreferenceKeys.NFC_V_GROUP_HEX, true) ? " " : "", NfcScannerPreferenceKeys.NFC_V_OUTPUT_HEX_SEPARATOR);

        store.remove(NfcScannerPreferenceKeys.NFC_V_GROUP_HEX);
      }

      // Migrate vibrate and confirmation flags
      replaceLegacyField(store, NfcScannerPreferenceKeys.UI_VIBRATE, NfcScannerPreferenceKeys.NFC_VIBRATE);
      replaceLegacyField(store, NfcScannerPreferenceKeys.UI_CONFIRM_NEEDED, NfcScannerPreferenceKeys.NFC_OTHER_CONFIRM_NEEDED);
    }
  }

  @Override
  public void onImportLegacy(Context applicationContext, int oldVersion, Dispatcher dispatcher) {
  }
}
