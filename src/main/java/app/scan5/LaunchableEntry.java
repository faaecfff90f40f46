package app.scan5;

import android.content.Context;
import android.content.Intent;

public interface LaunchableEntry {

	String getKey();

	String getName();

	/**
	 * Indica si la entrada está disponible para ser utilizada.
	 * 
	 * @return true si lo está, false si no lo está.
	 */
	boolean isAvailable();
	/**
	 * Null means nothing to launch; EntryClickListener then starts no activity.
	 */
	Intent createIntent(Context context);

}
