package com.milerio.android.bluescanner.full;

import com.milerio.android.bluescanner.TApplicationBase;
import com.milerio.android.bluescanner.office.R;

/**
 * The full version of the scanner application.
 */
public class ApplicationFull extends TApplicationBase {

    /**
     * Get the application name depending on the version
     *
     * @return Application name.
     */
    @Override
    public String getAppName() {
        // Uses the full-version name resource; no billing setup is overridden here.
        return this.getString(R.string.application_name_full);
    }

}
