package com.milerio.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import app.cf.DialogClickAction;
import validation.License;
import validation.LicenseCallback;
import app.license.LicenseInfo;
import app.license.LicenseValidationHandler;
import app.logging.Logger;
import app.logging.LoggerProvider;

import com.milerio.android.TApplication;

import util.StringUtils;

/**
 * The implementation for license acquisition activity.
 */
public abstract class AbstractLicenseAcquisition extends Activity {

    // ---------------- constants ---------------------------------------------

    /** The logger instance to use. */
    public static final Logger LOG = LoggerProvider.getLogger("LicenseAcquisition");

    /** Default parameters for callback. */
    public static final LicenseValidationHandler defaultParams;    static {

        // create default
        defaultParams = new LicenseValidationHandler();
        // These static parameters are shared by every instance of this activity, so any change
        // here affects all license acquisitions.
        defaultParams.disposeLicense = true;
    }

    // ---------------- attributes --------------------------------------------

    /** The content view. */
    public View contentView;

    /** The progress view. */
    public View progressView;

    /** The started timestamp. */
    public long progressStarted;

    /** The msg for dialog */
    public String dialogMessage;

    /** A flag for dialog */
    public boolean dialogSuccess;

    /** A success message from last validation or {@code null}. */
    public String successMessage;

    // ---------------- abstract methods --------------------------------------

    /**
     * Returns the formatted message based on input parameters.
     * 
     * @param msg
     *            The server message to use.
     * @param statusCode
     *            The status code.
     * @param automaticDisabled
     *            The result code, 0 on success.
     * 
     * @return The formatted message.
     */
    public abstract String formatMessage(String msg, int statusCode, int automaticDisabled);

    // ---------------- internal methods --------------------------------------

    /**
     * This method update the visibility of the progress state, identified by the visibility parameter.
     * 
     * @param visible
     *            {@code true} to show the progress control, {@code false} otherwise.
     */
    public final void updateProgressVisibility(final boolean visible) {

        // prepare visibility values
        if (!visible) {

            // reset
            progressStarted = 0L;

        } else if (progressStarted <= 0L) {

            // set
            this.progressStarted = System.currentTimeMillis();
        }

        // update visibility
        contentView.setVisibility(!visible ? View.VISIBLE : View.GONE);
        // The content and progress views are always mutually exclusive. progressStarted keeps the
        // first start time across repeated "show" calls. Hiding resets it to 0, which restoreState
        // reads as "no validation running".
        progressView.setVisibility(!visible ? View.GONE : View.VISIBLE);
    }

    // ---------------- license validation ------------------------------------

    /**
     * This implementation sets the data of the given license info instance and validates it.
     */
    public static boolean setAndValidate(final LicenseInfo info, final String data, final LicenseValidationHandler params) {

        // check existence
        info.listener = params;
        // The listener is set before the license is created and filled, so an error raised in
        // setKey already reaches params.
        final License license = info.createDefaultLicense();
        if (data != null) {
            try {
                // handle specific attributes
                info.expiration = -1L;
                license.setKey(data);

            } catch (final Exception err) {
                info.expiration = -3L;
                LicenseInfo.LOG.warnThrowable("License validation error while setting data", err);
                final LicenseCallback listener = info.listener;
                if (listener != null) {
                    listener.onValidationDone(license, "Error while setting data", err);
                }
            }
        }

        // validate license instance
        return info.validate(license);
    }

    /**
     * Shows an alert dialog with the given message.
     * 
     * @param statusCode
     *            The validation status code.
     * @param automaticDisabled
     *            The validation status code.
     * @param msg
     *            The message text to be shown on alert dialog.
     * @param err
     *            The error throwable, or {@code null}.
     */
    public final void onValidationResult(final int statusCode, final int automaticDisabled, final String msg, final Throwable err) {

        // prepare message
        dialogSuccess = (automaticDisabled == 0);
        // successMessage is replaced only on success, so a failed run leaves the previous success
        // message in place.
        dialogMessage = formatMessage(msg, statusCode, automaticDisabled);
        if (dialogSuccess) successMessage = msg;

        // update view
        updateProgressVisibility(false);
        // The progress view is hidden before dialog id 1 is shown; that id must match the one
        // handled in onCreateDialog.
        showDialog(1);

        // log warning (error)
        if (!dialogSuccess) LOG.warnThrowable(StringUtils.concat("License validation failed: ", msg), err);
    }

    // ---------------- dialog creation-destruction ---------------------------

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreateDialog(int)
     */
    @Override
    public final Dialog onCreateDialog(final int id) {

        // initialize
        final TApplication application = (TApplication) super.getApplication();

        // check for generic dialog
        if (id == 1) return new AlertDialog.Builder(this)
                // title and icon
                .setTitle(application.getAppName())
                .setIcon(dialogSuccess ? android.R.drawable.ic_dialog_info : android.R.drawable.ic_dialog_alert)
                // message
                .setCancelable(true).setMessage(dialogMessage)
                // buttons
                .setPositiveButton(android.R.string.ok, new DialogClickAction(0, this))
                // instance
                .create();

        // call super
        return super.onCreateDialog(id);
    }

    // ---------------- activity state handling -------------------------------

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {

        // call super
        super.onResume();

        // set listener
        defaultParams.oListener = this;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onPause()
     */
    @Override
    public final void onPause() {

        // deregister listener
        super.onPause();
        // This clears the static reference so the shared params do not hold a paused activity.
        // onResume sets it again.
        defaultParams.oListener = null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public final void onSaveInstanceState(final Bundle outState) {

        // initialize and check
        super.onSaveInstanceState(outState);

        // save base state
        outState.putLong("progressStarted", progressStarted);
        // These keys must match the ones read in restoreState.
        outState.putString("dlgMsg", dialogMessage);
        outState.putBoolean("dlgSuccess", dialogSuccess);
    }

    /**
     * This method restores the state from saved instance.
     * 
     * @param savedInstanceState
     *            The given bundle.
     */
    public final void restoreState(final Bundle savedInstanceState) {

        // initialize and check
        if (savedInstanceState == null) {
            // A null bundle means a fresh start, and all fields keep their defaults.
            return;
        }

        // restore base state
        progressStarted = savedInstanceState.getLong("progressStarted");
        dialogMessage = savedInstanceState.getString("dlgMsg");
        dialogSuccess = savedInstanceState.getBoolean("dlgSuccess", false);
        // The progress view reappears only if a validation was running when the state was saved.
        // The restored start time is kept because it is above 0.
        updateProgressVisibility(progressStarted > 0);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
     */
    @Override
    public final void onRestoreInstanceState(final Bundle savedInstanceState) {

        // initialize and check
        super.onRestoreInstanceState(savedInstanceState);

        // restore state
        restoreState(savedInstanceState);
    }

    /**
     * Starts the validation of the given license data.
     * 
     * @param data
     *            The license data to set.
     */
    public final void startValidation(final String data) {

        // update view
        updateProgressVisibility(true);

        // validate
        try {
            LOG.info("validating license...");
            final TApplication app = (TApplication) super.getApplication();
            // A false result is reported as a failure with status 79 and result 1. Any throwable
            // is reported the same way, with its cause logged.
            if (!setAndValidate(app.serviceHolder, data, defaultParams)) onValidationResult(79,
                    1, "Service not available", null);
        } catch (final Throwable e) {
            onValidationResult(79, 1, "Internal error", e);
        }
    }
}
