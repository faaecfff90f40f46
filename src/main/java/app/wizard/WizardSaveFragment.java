/*
 * Last wizard page: it describes what will be saved and lets the user choose whether to skip
 * verification from then on. The description is picked in onActivityCreated from the hostType and
 * connectionType that earlier pages stored in the host's WizardState. OK first copies the switch
 * into state.skipVerify and then asks the activity to apply the settings and finish. This order
 * makes the flag part of what gets applied.
 */
package app.wizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.milerio.android.bluescanner.office.R;
import com.milerio.android.bluescanner.wizard.WizardActivity;

import app.scan.datawedge.TextViews;

public class WizardSaveFragment extends WizardFragmentBase implements View.OnClickListener {
    public SwitchCompat alwaysSwitch;
    public Button okButton;
    public TextView descriptionView;

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This is read in onActivityCreated, which runs after onCreateView, so descriptionView
        // already exists.
        WizardState state = ((WizardActivity) (WizardFragmentHost) listener).state;
        String description;
        // LOCAL gets the local text, while PC picks a text by connection type. For example, PC
        // with TCP gives the TCP text, and PC with OFFICE_ADDIN or NONE gives an empty string. Any
        // other host type shows the placeholder text.
        switch (state.hostType) {
            case LOCAL:
                description = getString(R.string.fragment_wizard__save_tvDescription_text_local);
                break;
            case PC:
                switch (state.connectionType) {
                    case BLUETOOTH:
                        description = getString(R.string.fragment_wizard__save_tvDescription_text_bluetooth);
                        break;
                    case TCP:
                        description = getString(R.string.fragment_wizard__save_tvDescription_text_tcp);
                        break;
                    case WEB_SOCKETS:
                        description = getString(R.string.fragment_wizard__save_tvDescription_text_websocket);
                        break;
                    default:
                        description = "";
                        break;
                }
                break;
            default:
                description = "-- not initialized --";
                break;
        }
        TextViews.setText(descriptionView, description);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wizard__save, container, false);

        descriptionView = rootView.findViewById(R.id.fragment_wizard__save_tvDescriptionAlways);
        alwaysSwitch = rootView.findViewById(R.id.fragment_wizard__save_switchAlways);
        okButton = rootView.findViewById(R.id.fragment_wizard__save_btAlwaysOk);
        okButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public final void onClick(final View view) {
        if (view == okButton) {
            ((WizardActivity) (WizardFragmentHost) listener).state.skipVerify = alwaysSwitch.isChecked();
            ((WizardActivity) (WizardFragmentHost) listener).applySettingsAndFinish();
        }
    }
}
