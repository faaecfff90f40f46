/*
 * A LaunchableEntry for the extended camera preferences screen. The caller supplies the key, and
 * the name is the titleId string resolved once at construction. The entry is always available, and
 * each createIntent call returns a new explicit Intent to
 * CameraScannerInternalExtendedPreferences.
 */
package app.scan5;

import android.content.Context;
import android.content.Intent;

import com.milerio.zxing.client.android.activity.CameraScannerInternalExtendedPreferences;

public final class PreferencesEntry implements LaunchableEntry {
	public final String key;
	public final String name;

	public PreferencesEntry(int titleId, Context context, String key) {
		super();
		this.key = key;

		this.name = context.getString(titleId);

	}

	@Override
	public String getKey() {
		return key;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public Intent createIntent(Context context) {
		Intent i = new Intent(context, CameraScannerInternalExtendedPreferences.class);
		return i;
	}

}
