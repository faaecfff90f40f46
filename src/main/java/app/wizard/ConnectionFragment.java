/*
 * First wizard page for choosing a transport: three buttons share one click handler that records
 * the choice in the activity's WizardState and moves the wizard to the next page. onCreateView
 * inflates the layout and wires the buttons to this fragment. onActivityCreated then marks the
 * page ready and fills in the description text. The choice is stored before showPage is called,
 * because the next page works from that shared state.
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

public class ConnectionFragment //
		extends WizardFragmentBase implements View.OnClickListener {

	/**
	 * Shares the wizard activity's logger instead of creating its own.
	 */
	public static final Logger LOG = WizardActivity.LOG;

	public Button bluetoothButton;

	public TextView descriptionView;

	public Button tcpButton;

	public Button webSocketButton;

	public ConnectionFragment() {
	}

	@Override
	public final void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.ready = true;
		TextViews.setText(this.descriptionView, getString(R.string.fragment_wizard__connection_tvDescription_text));
		if (this.listener == null) {
			LOG.fine("WizardFragment_Connection: Listener not initialized!");
		}
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.fragment_wizard__connection, container, false);
		this.descriptionView = (TextView) v.findViewById(R.id.fragment_wizard__connection_tvDescriptionConnection);
		this.bluetoothButton = (Button) v.findViewById(R.id.fragment_wizard__connection_btBluetooth);
		this.bluetoothButton.setOnClickListener(this);
		this.tcpButton = (Button) v.findViewById(R.id.fragment_wizard__connection_btTcp);
		this.tcpButton.setOnClickListener(this);
		this.webSocketButton = (Button) v.findViewById(R.id.fragment_wizard__connection_btWebSocket);
		this.webSocketButton.setOnClickListener(this);
		return v;
	}

	@Override
	public final void onClick(final View v) {
		// Both casts assume the page's listener is the WizardActivity, and the state object is the
		// same one the other wizard pages read.
		final WizardFragmentHost host = (WizardFragmentHost) this.listener;
		final WizardState state = ((WizardActivity) host).state;
		// Buttons are told apart by reference. Bluetooth goes straight to the save page, while TCP
		// and WebSocket both go to the settings page first.
		if (v == this.bluetoothButton) {
			state.connectionType = ConnectionType.BLUETOOTH;
			((WizardActivity) host).showPage(WizardActivity.PAGE_SAVE);
		} else if (v == this.tcpButton) {
			state.connectionType = ConnectionType.TCP;
			((WizardActivity) host).showPage(WizardActivity.PAGE_SETTINGS);
		} else if (v == this.webSocketButton) {
			state.connectionType = ConnectionType.WEB_SOCKETS;
			((WizardActivity) host).showPage(WizardActivity.PAGE_SETTINGS);
		}
	}
}
