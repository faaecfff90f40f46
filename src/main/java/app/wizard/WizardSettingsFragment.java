/*
 * Wizard page for host connection settings: a two-option radio group, a host name and a port. The
 * fields are prefilled from a session built by the shared AppConfiguration. refreshView sets the
 * error line, the description and which controls show, based on the connection type in
 * WizardState. Next validates the input, stores the radio flag, host and port in that state, and
 * moves to the SSL page or the save page. If validation fails, the page is redrawn with the error
 * shown.
 */
package app.wizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.milerio.android.bluescanner.office.R;
import com.milerio.android.bluescanner.wizard.WizardActivity;

import java.util.Locale;

import session.HostConfig;
import app.config.AppConfiguration;
import app.logging.Logger;
import app.cf.PageLocator;
import app.scan.datawedge.TextViews;
import app.util.EnumResolver;
import device.DeviceSettings;

public class WizardSettingsFragment extends WizardFragmentBase implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    public static final Logger LOGGER = WizardActivity.LOG;
    public AppConfiguration sessionHolder = null;
    public RadioGroup connectionTypeGroup;
    public TextView hostNameLabel;
    public TextView errorView;
    public TextView descriptionView;
    public EditText hostNameField;
    public EditText portField;
    public Button nextButton;
    public String errorMessage = null;

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshView(false);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Assigned before the base call so the session is available when the view is built in onCreateView.
        sessionHolder = AppConfiguration.getInstance();
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wizard__settings, container, false);
        descriptionView = rootView.findViewById(R.id.fragment_wizard__settings_tvDescriptionTCPWebSocket);
        errorView = rootView.findViewById(R.id.fragment_wizard__settings_tvErrorMsgSettings);
        connectionTypeGroup = rootView.findViewById(R.id.fragment_wizard__settings_rgServerClient);
        connectionTypeGroup.setOnCheckedChangeListener(this);
        hostNameLabel = rootView.findViewById(R.id.fragment_wizard__settings_tvHostName);
        hostNameField = rootView.findViewById(R.id.fragment_wizard__settings_edHostName);
        portField = rootView.findViewById(R.id.fragment_wizard__settings_edPort);
        nextButton = rootView.findViewById(R.id.fragment_wizard__settings_btSettingsNext);
        nextButton.setOnClickListener(this);

        // The session returned by createSession supplies the saved device role, host name and
        // port.
        HostConfig session = sessionHolder.createSession();
        DeviceSettings settings = session.deviceSettings;
        boolean isServer = settings.deviceType.isServer();
        // The radio listener is already set, so this check can call onCheckedChanged and therefore
        // refreshView. Every view that refreshView touches must be assigned before this line.
        connectionTypeGroup.check(isServer ? R.id.fragment_wizard__settings_rbServer : R.id.fragment_wizard__settings_rbClient);
        hostNameField.setText(session.getHostName());

        int port = session.getPort();
        // Only a valid TCP port is shown, so a saved 0 or 70000 leaves the field empty. Locale.US
        // keeps the text to plain ASCII digits.
        if (port >= 1 && port <= 65535) {
            portField.setText(String.format(Locale.US, "%d", port));
        }
        return rootView;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        refreshView(false);
    }

    @Override
    public final void onClick(final View view) {
        if (view == nextButton) {
            if (validateInput(false)) {
                WizardState state = ((WizardActivity) (WizardFragmentHost) listener).state;
                state.localFlag = isRemoteSelected();
                state.hostName = hostNameField.getText().toString();
                // These values are written only after validation has passed, so the parsed port is
                // between 1 and 65535 and the fallback of 0 is not reached.
                state.tcpPort = EnumResolver.parseInteger(portField.getText().toString(), 0);

                PageLocator nextPage = WizardActivity.PAGE_SAVE;
                // The SSL page is shown only when the option other than the first is chosen and
                // the connection is WebSocket. TCP, or WebSocket with the first option, goes
                // straight to the save page.
                if (!isRemoteSelected() && state.connectionType == ConnectionType.WEB_SOCKETS) {
                    nextPage = WizardActivity.PAGE_SSL;
                }
                ((WizardActivity) (WizardFragmentHost) listener).showPage(nextPage);
            } else {
                refreshView(true);
            }
        }
    }

    public final boolean isRemoteSelected() {
        // The checked button is looked up through the activity's view tree. With nothing checked,
        // or no match, the lookup yields null and indexOfChild returns -1.
        View checkedButton = getActivity().findViewById(connectionTypeGroup.getCheckedRadioButtonId());
        // This is true both for the first child and for the -1 case, so having no selection counts
        // the same as choosing the first option.
        return connectionTypeGroup.indexOfChild(checkedButton) <= 0;
    }


    public final void refreshView(boolean showErrors) {
        // silent is the inverse of showErrors. refreshView(false) validates silently, which always
        // clears errorMessage, while refreshView(true) recomputes the message and keeps it.
        validateInput(!showErrors);
        boolean errorVisible = errorMessage != null && !errorMessage.isEmpty();
        errorView.setText(errorVisible ? errorMessage : "");
        errorView.setVisibility(errorVisible ? View.VISIBLE : View.GONE);

        String description;
        switch (((WizardActivity) (WizardFragmentHost) listener).state.connectionType) {
            case TCP:
                description = getString(R.string.fragment_wizard__settings_tvDescription_text_tcp);
                break;
            case WEB_SOCKETS:
                description = getString(R.string.fragment_wizard__settings_tvDescription_text_websocket);
                break;
            default:
                description = "";
                break;
        }
        TextViews.setText(descriptionView, description);

        if ((WizardFragmentHost) listener != null) {
            ConnectionType connectionType = ((WizardActivity) (WizardFragmentHost) listener).state.connectionType;

            boolean clientServerSetupVisible;
            boolean hostnameVisible;
            switch (connectionType) {
                case TCP:
                case WEB_SOCKETS:
                    clientServerSetupVisible = true;
                    // The host name is shown only for the option other than the first, which
                    // matches the case where validateInput requires it.
                    hostnameVisible = !isRemoteSelected();
                    break;
                default:
                    clientServerSetupVisible = false;
                    hostnameVisible = false;
                    break;
            }

            connectionTypeGroup.setVisibility(clientServerSetupVisible ? View.VISIBLE : View.GONE);
            hostNameLabel.setVisibility(hostnameVisible ? View.VISIBLE : View.GONE);
            hostNameField.setVisibility(hostnameVisible ? View.VISIBLE : View.GONE);
        } else {
            LOGGER.fine("WizardFragment_Settings: Listener not initialized!");
        }
    }

    public final boolean validateInput(boolean silent) {
        String portString = portField.getText().toString();
        int port = EnumResolver.parseInteger(portString, 0);
        String host = hostNameField.getText().toString();

        // In silent mode no error is ever flagged. Otherwise the port must be non-empty and within
        // 1 to 65535. For example, "abc" parses to the fallback 0 and fails, while "8080" passes.
        boolean error = !silent && (portString.isEmpty() || port < 1 || port > 65535);
        // The host name is required only when isRemoteSelected is false, so an empty host with the
        // first option chosen passes.
        error |= !isRemoteSelected() && !silent && host.isEmpty();

        if (error) {
            errorMessage = getString(R.string.fragment_wizard__settings_tvErrorMsg_text_error);
        } else {
            errorMessage = null;
        }
        return !error;
    }
}
