package summary;

import androidx.annotation.NonNull;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

/**
 * Shows the value of an EditTextPreference through a format string resource (one %s-style
 * argument) as its summary.
 */
public final class FormattedSummaryProvider implements Preference.SummaryProvider<EditTextPreference> {

    public final int formatResId;

    public FormattedSummaryProvider(final int formatResId) {
        this.formatResId = formatResId;
    }

    @Override
    public CharSequence provideSummary(@NonNull final EditTextPreference preference) {
        return preference.getContext().getString(formatResId, preference.getText());
    }
}
