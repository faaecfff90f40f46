/*
 * Lets the user enter a license code and start its validation, showing the device identifier next
 * to the input. Each edit calls updateUi, which enables the execute button only when the code
 * field has text. A click validates when a device identifier exists; otherwise it requests
 * phone-state permission on older API levels. onCreate gives the form and progress views to the
 * base class. It then either starts validation at once, when the "progressStarted" extra is set on
 * a fresh start, or restores saved state. formatMessage turns the result's status and reason into
 * the text the user sees.
 */
package com.milerio.android.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.logging.Logger;
import app.logging.LoggerProvider;

import com.milerio.android.TApplication;
import com.milerio.android.bluescanner.office.R;

import permission.PermissionRequest;
import permission.PermissionRequester;

/**
 * Manual license activity.
 */
public class ManualLicense extends AbstractLicenseAcquisition implements View.OnClickListener, TextWatcher {

    /**
     * Logger.
     */
    public static final Logger logger = LoggerProvider.getLogger("ManualLicense");

    // Members

    /**
     * UI: Code input.
     */
    public EditText codeInput;

    /**
     * UI: Validation execution.
     */
    public Button executeButton;

    /**
     * UI: Device identifier.
     */
    public TextView deviceIdView;

    /* (non-Javadoc)
     * @see com.milerio.android.activity.AbstractLicenseAcquisition#formatMessage(java.lang.String, int, int)
     */
    @Override
    public final String formatMessage(String code, int status, int reason) {
        // A status of 79 selects the Google-specific texts for reasons 0 to 2; reason 3 uses the
        // reset text whatever the status.
        boolean google = (status == 79);
        int resId;

        switch (reason) {
        case 0:
            resId = (google) ?
                            R.string.commons_manual_license_msg_license_google_ok
                            : R.string.commons_manual_license_msg_license_saved;
            break;
        case 1:
            resId = (google) ?
                            R.string.commons_manual_license_msg_license_google_ko
                            : R.string.commons_manual_license_msg_license_exception;
            break;
        case 2:
            resId = (google) ?
                            R.string.commons_manual_license_msg_license_google_ko
                            : R.string.commons_manual_license_msg_license_unknown;
            break;
        case 3:
            resId = R.string.commons_manual_license_msg_license_reset;
            break;
        // An unknown reason replaces code; for example, reason 7 yields "Unsupported result 7"
        // inside the exception text.
        default:
            code = "Unsupported result " + reason;
            resId = R.string.commons_manual_license_msg_license_exception;
            break;
        }

        // The chosen string resource receives code as its only format argument.
        return getString(resId, code);
    }

    /**
     * Updates the user interface.
     */
    public final void updateUi() {
        // Besides setting the button state, each call refreshes the device id line, so it shows a
        // newly available identifier.
        final boolean hasCode = !TextUtils.isEmpty(this.codeInput.getText());
        this.executeButton.setEnabled(hasCode);

        final TApplication app = (TApplication) getApplication();
        String id = app.getDeviceIdentifier();
        if (TextUtils.isEmpty(id)) {
            id = getString(R.string.commons_preferences_unavailable);
        }
        this.deviceIdView.setText(getString(R.string.commons_manual_license_device_id, id));
    }

    /* (non-Javadoc)
     * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
     */
    @Override
    public final void afterTextChanged(Editable s) {
        // Runs on every edit, so clearing the field disables the button again.
        updateUi();
    }

    /* (non-Javadoc)
     * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence, int, int, int)
     */
    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Unimplemented by intention
    }

    /* (non-Javadoc)
     * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int, int, int)
     */
    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // Unimplemented by intention
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public final void onClick(View v) {
        // Clicks from any other view are ignored.
        if (v == this.executeButton) {
            String                    code;
            PermissionRequester       requester;
            PermissionRequest r_phone;

            code = this.codeInput.getText().toString();
            if (code.length() != 0) {

                // Extra functionality for debug
                if (code.equals("#DEBUG#")) {
                    logger.setLevel((short) 0);
                    Toast.makeText(this, "Log level changed", Toast.LENGTH_SHORT).show();
                    this.codeInput.setText("");
                    return;
                }

                // Validation starts only when a device identifier is present.
                if (TextUtils.isEmpty(((TApplication) getApplication()).getDeviceIdentifier()) == false) {
                    startValidation(code);

                } else {
                    r_phone = null;
                    // Phone-state permission is requested only on API 28 or lower; above that,
                    // r_phone stays null and is passed to the requester as is. This branch never
                    // calls startValidation itself.
                    if (Build.VERSION.SDK_INT <= 28) {
                        r_phone = new PermissionRequest(Manifest.permission.READ_PHONE_STATE);
                        r_phone.rationaleResId = R.string.commons_permissions_rationale_licensing_imei;
                    }
                    requester = new PermissionRequester();
                    requester.setPermission(r_phone);
                    requester.start(this);
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent    intent;
        boolean   autostart;
        
        View license_form;
        View progress_view;

        // Prepare UI
        setContentView(R.layout.commons_manual_license);
        license_form  = findViewById(R.id.manual_license_form);
        progress_view = findViewById(R.id.manual_license_layProgress);
        
        this.codeInput = (EditText) findViewById(R.id.manual_license_edCode);
        this.codeInput.addTextChangedListener(this);

        this.executeButton = (Button) findViewById(R.id.manual_license_btExecute);
        this.executeButton.setOnClickListener(this);

        this.deviceIdView = (TextView) findViewById(R.id.manual_license_tvDeviceId);

        // Called once the views exist, so the button state and device id text are correct before
        // any input.
        updateUi();

        // The form and progress views are stored in the fields inherited from the base class.
        contentView = license_form;
        progressView = progress_view;
        
        intent    = getIntent();
        autostart = intent.getBooleanExtra("progressStarted", false);

        // Validation starts automatically only on a fresh start with "progressStarted" set, and
        // with a null code; otherwise restoreState receives the bundle, which is null on a fresh
        // start.
        if (savedInstanceState == null && autostart) {
            // Autostart the validation
            startValidation(null);

        } else {
            // Direct user interaction
            restoreState(savedInstanceState);
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    public final void onResume() {
        super.onResume();
        // Refreshes on return, for example after the permission screen, so a device identifier
        // that became available is shown.
        updateUi();
    }
}
