/*
 * Wizard page for SSL options: whether to use SSL, whether to use a custom keystore, and the
 * keystore location. The controls start from the session's SslSettings. Each switch change calls
 * refreshUi to redraw visibility and the error line. Next stores the three values in the host's
 * WizardState and then moves to the save page.
 */
package app.wizard;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.milerio.android.bluescanner.office.R;
import com.milerio.android.bluescanner.wizard.WizardActivity;

import session.HostConfig;
import app.config.AppConfiguration;
import app.logging.Logger;
import app.util.HtmlFormatter;
import ssl.SslSettings;

public class WizardSslFragment extends WizardFragmentBase implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    public static final Logger LOGGER = WizardActivity.LOG;
    public AppConfiguration sessionHolder = null;
    public SwitchCompat useSslSwitch;
    public SwitchCompat customKeystoreSwitch;
    public TextView keystoreLocationView;
    public EditText keystoreLocationField;
    public Button nextButton;
    public TextView errorView;
    public String errorMessage = null;

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshUi();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Fetched before the base onCreate so that onCreateView can read the saved SSL settings
        // from it.
        sessionHolder = AppConfiguration.getInstance();
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wizard__ssl, container, false);

        TextView tvSSLDescription = rootView.findViewById(R.id.fragment_wizard__ssl_tvSSLDescription);
        tvSSLDescription.setText(HtmlFormatter.formatHtml(getString(R.string.fragment_wizard__ssl_tvSSLDescription_text)));
        useSslSwitch = rootView.findViewById(R.id.fragment_wizard__ssl_switchUseSSL);
        useSslSwitch.setOnCheckedChangeListener(this);

        customKeystoreSwitch = rootView.findViewById(R.id.fragment_wizard__ssl_switchUseCustomKeystore);
        customKeystoreSwitch.setOnCheckedChangeListener(this);

        keystoreLocationView = rootView.findViewById(R.id.fragment_wizard__ssl_tvCustomKeystoreLocation);
        keystoreLocationField = rootView.findViewById(R.id.fragment_wizard__ssl_edCustomKeystoreLocation);

        nextButton = rootView.findViewById(R.id.fragment_wizard__ssl_btSSLNext);
        nextButton.setOnClickListener(this);

        errorView = rootView.findViewById(R.id.fragment_wizard__ssl_tvErrorMsg_ssl);

        // The switch listeners are already set, so setChecked can call onCheckedChanged and
        // refreshUi here. errorView and the keystore views must therefore be assigned first.
        HostConfig session = sessionHolder.createSession();
        SslSettings sslSettings = session.getSslSettings();
        // With no SslSettings both switches stay off, and the field takes the default location
        // string from resources.
        useSslSwitch.setChecked(sslSettings != null && sslSettings.enabled);
        sslSettings = session.getSslSettings();
        customKeystoreSwitch.setChecked(sslSettings != null && sslSettings.keystoreEnabled);
        sslSettings = session.getSslSettings();
        keystoreLocationField.setText(sslSettings == null
                ? getResources().getString(R.string.bluescanner_preferences_CUSTOM_KEYSTORE_LOCATION)
                : sslSettings.keystoreFile);

        return rootView;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // This one handler serves both switches, so a change to either one redraws the page the
        // same way.
        refreshUi();
    }

    @Override
    public final void onClick(View view) {
        if (view == nextButton) {
            boolean error = false;
            // The text is trimmed, so a field holding only spaces counts as empty. The check runs
            // whether or not the field is visible.
            if (keystoreLocationField.getText().toString().trim().isEmpty()) {
                error = true;
                errorMessage = getString(R.string.fragment_wizard__ssl_tvErrorMsg_text_error);
            }
            if (!error) {
                WizardState state = ((WizardActivity) (WizardFragmentHost) listener).state;
                state.useSsl = useSslSwitch.isChecked();
                state.secure = customKeystoreSwitch.isChecked();
                // The stored location is the untrimmed field text.
                state.keystoreLocation = keystoreLocationField.getText().toString();
                ((WizardActivity) (WizardFragmentHost) listener).showPage(WizardActivity.PAGE_SAVE);
            } else {
                refreshUi();
            }
        }
    }

    public final void refreshUi() {
        // The error line shows only when errorMessage is non-empty, and only a failed Next click
        // sets it.
        boolean error = errorMessage != null && !errorMessage.isEmpty();
        errorView.setText(error ? errorMessage : "");
        errorView.setVisibility(error ? View.VISIBLE : View.GONE);

        if ((WizardFragmentHost) listener != null) {
            // The keystore switch and label follow the SSL switch, while the field needs both
            // switches on. For example, SSL on with the custom keystore off shows the switch and
            // label but hides the field.
            customKeystoreSwitch.setVisibility(useSslSwitch.isChecked() ? View.VISIBLE : View.GONE);
            keystoreLocationView.setVisibility(useSslSwitch.isChecked() ? View.VISIBLE : View.GONE);
            keystoreLocationField.setVisibility(customKeystoreSwitch.isChecked() && useSslSwitch.isChecked() ? View.VISIBLE : View.GONE);
        } else {
            LOGGER.fine("WizardFragment_Ssl: Listener not initialized!");
        }
    }
}
