/*
 * Builds a preference summary by formatting an EditTextPreference's current text into the string
 * resource held in summaryResId.
 */
package app.scan;

import android.content.Context;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;


public final class SummaryProvider
    implements Preference.SummaryProvider<Preference> {
  /**
   * Format-string resource id with one argument, the preference text.
   */
  public int summaryResId = 0;

  public int getResId(final Context context, final String key) {
    return this.summaryResId;
  }

  @Override
  public CharSequence provideSummary(final Preference preference) {
    // Only EditTextPreference is supported; any other preference type throws ClassCastException
    // here.
    final EditTextPreference editPref = (EditTextPreference) preference;
    return editPref.getContext().getString(this.summaryResId, editPref.getText());
  }

  public int getSettingsResId(final Context context, final String key, final boolean forSettings) {
    return 0;
  }

  public SummaryProvider() {
  }

  public SummaryProvider(final int summaryResId) {
    this.summaryResId = summaryResId;
  }
}
