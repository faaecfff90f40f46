package com.milerio.android.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;

import app.cf.CheckedChangeAction;
import app.cf.WhatsNewClickAction;

import com.milerio.android.bluescanner.office.R;

/**
 * This activity shows an html file containing information of new features and
 * changes between versions of the app. It uses a WebView, therefore the file
 * needs to be valid html.
 * The following string resources have to be defined
 * for the activity to operate as expected: commons_terms_of_service_url,
 * commons_whats_new_file_location, commons_privacy_policy_url
 */
public class WhatsNewActivity extends AppCompatActivity {

	//--- WhatsNew: Constants ---
	public static final int DEFAULT_FLAG = 0;
    public Button okButton;
    public CheckBox tosCheckBox;
    public CheckBox privacyCheckBox;

    /**
     * enable the ok button if the required actions are performed
     */
    public final void updateOkButton() {
        // OK is enabled only while both the terms and privacy boxes are checked.
        final boolean enabled = tosCheckBox.isChecked() && privacyCheckBox.isChecked();
        okButton.setEnabled(enabled);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commons_activity_whats_new);

        WebView myWebView = (WebView) findViewById(R.id.wn_webView);
        myWebView.setBackgroundColor(Color.TRANSPARENT);
        myWebView.loadUrl(getString(R.string.commons_whats_new_file_location));

        okButton = (Button)findViewById(R.id.wn_btnOk);
        tosCheckBox = (CheckBox) findViewById(R.id.wn_cbTos);
        privacyCheckBox = (CheckBox) findViewById(R.id.wn_cbPrivacy);

        // Acceptance holds only when the stored value equals the current terms URL string, so a
        // changed URL resource requires accepting again.
        final boolean acceptedTos = PreferenceManager.getDefaultSharedPreferences(this).getString("tos_version", "")
                .equals(getString(R.string.commons_terms_of_service_url));
        tosCheckBox.setChecked(acceptedTos);
        // An already accepted box is locked in the checked state, so unchecking it cannot disable
        // OK.
        tosCheckBox.setEnabled(!acceptedTos);
        tosCheckBox.setOnCheckedChangeListener(new CheckedChangeAction(this, 0));

        final boolean acceptedPrivacy = PreferenceManager.getDefaultSharedPreferences(this).getString("privacy_policy_version", "")
                .equals(getString(R.string.commons_privacy_policy_url));
        privacyCheckBox.setChecked(acceptedPrivacy);
        // Same locking as for the terms box: an accepted privacy box cannot be unchecked.
        privacyCheckBox.setEnabled(!acceptedPrivacy);

        privacyCheckBox.setOnCheckedChangeListener(new CheckedChangeAction(this, 1));
        findViewById(R.id.wn_tvTos).setOnClickListener(new WhatsNewClickAction(this, 0));
        findViewById(R.id.wn_tvPrivacy).setOnClickListener(new WhatsNewClickAction(this, 1));
        okButton.setOnClickListener(new WhatsNewClickAction(this, 2));

        // Runs once after the stored states are applied, so the button matches them from the
        // start.
        updateOkButton();
    }
}
