/*
 * Wizard page asking where scans go: to this device or to a PC. Each button writes the choice into
 * the host WizardActivity's state and moves to the next page. Later pages, such as the save page,
 * read hostType from here.
 */
package app.wizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.milerio.android.bluescanner.office.R;
import com.milerio.android.bluescanner.wizard.WizardActivity;

import app.logging.Logger;
import app.scan.datawedge.TextViews;

public class WizardScanDestinationFragment extends WizardFragmentBase implements View.OnClickListener {
    public static final Logger LOGGER = WizardActivity.LOG;
    public TextView descriptionView;
    public Button scanPcButton;
    public Button scanLocalButton;

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        TextViews.setText(
                descriptionView,
                getString(R.string.fragment_wizard__scan_destination_tvDescriptionDestination_text)
        );

        // This only logs, since the description text set above does not need the listener.
        if ((WizardFragmentHost) listener == null) {
            LOGGER.fine("WizardFragment_ScanDestination: Listener not initialized!");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wizard__scan_destination, container, false);
        descriptionView = rootView.findViewById(R.id.fragment_wizard__scan_destination_tvDescriptionDestination);

        scanPcButton = rootView.findViewById(R.id.fragment_wizard__scan_destination_btScanPc);
        scanPcButton.setOnClickListener(this);

        scanLocalButton = rootView.findViewById(R.id.fragment_wizard__scan_destination_btScanLocal);
        scanLocalButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public final void onClick(final View view) {
        WizardActivity activity = (WizardActivity) (WizardFragmentHost) listener;
        WizardState state = activity.state;
        if (view == scanLocalButton) {
            // A local destination needs no connection, so the connection type is forced to NONE
            // and the flow jumps straight to the save page.
            state.hostType = HostType.LOCAL;
            state.connectionType = ConnectionType.NONE;
            activity.showPage(WizardActivity.PAGE_SAVE);
        } else if (view == scanPcButton) {
            // For a PC only the host type is set here; the connection type is left unchanged and
            // the flow continues on the connection page.
            state.hostType = HostType.PC;
            activity.showPage(WizardActivity.PAGE_CONNECTION);
        }
    }
}
