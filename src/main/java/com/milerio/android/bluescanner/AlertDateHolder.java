package com.milerio.android.bluescanner;

import app.config.ScannerPreferences;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import app.logging.Logger;
import app.logging.LoggerProvider;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.iab.IabClient;

/**
 * Caches the time of the last alert-message check read from preferences.
 */
public final class AlertDateHolder {

    public boolean loaded;
    public static final Logger LOG = LoggerProvider
	    .getLogger("MilerioAlertMessage");

    public Date date;
    public Date loadedDate;

    /**
     * Read DateTime of last Alert Message check from Shared Preferences if not
     * loaded and return as {@link Date}.
     * 
     * @param fragmentActivity
     *            activity whose default preferences are read.
     * @return {@link Date}, or null if none is stored or it cannot be parsed
     */
    public Date loadAlertDate(FragmentActivity fragmentActivity) {

	// Preferences are read only on the first call; later calls return the cached result, even when
	// it is null.
	if (!loaded) {

	    if (fragmentActivity != null) {
		fragmentActivity.getApplicationContext();
	    }
	    SharedPreferences prefs = PreferenceManager
		    .getDefaultSharedPreferences(fragmentActivity);

	    // created only for its constructor's side effects
	    new IabClient(fragmentActivity, 2);

	    // get date
	    String dateString = prefs.getString(
		    ScannerPreferences.WEB_MESSAGE_DT_LASTCHECK, null);

	    // parse date
	    final DateFormat dateFormat = new SimpleDateFormat(
		    "yyyy-MM-dd HH:mm:ss", Locale.US);
	    Date parsedDate = null;
	    // A missing or empty string leaves the result null, and so does text that does not parse.
	    if (!TextUtils.isEmpty(dateString)) {
		try {
		    parsedDate = dateFormat.parse(dateString);
		} catch (ParseException pe) {
		}
	    }

	    // Stored even when null, so a failed parse is not retried on later calls.
	    loadedDate = parsedDate;

	    loaded = true;
	}

	return loadedDate;
    }

}
