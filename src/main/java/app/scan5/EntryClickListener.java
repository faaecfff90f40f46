/*
 * Handles a preference click by asking the registry for the selected scanner and starting the
 * activity that its entry's Intent describes. The click counts as handled only when an Intent was
 * produced.
 */
package app.scan5;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;

import scanner.ZxingPreferences;

public final class EntryClickListener implements Preference.OnPreferenceClickListener {
	public final Context context;
	public final ZxingPreferences registry;

	public EntryClickListener(ZxingPreferences registry, Context context) {
		this.registry = registry;
		this.context = context;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// getSelectedScanner must return non-null here, as its result is dereferenced directly.
		LaunchableEntry entry = this.registry.getSelectedScanner();
		Intent i = entry.createIntent(this.context);
		if (i != null) {
			this.context.startActivity(i);
		}
		return i != null;
	}
}
