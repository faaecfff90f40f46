/*
 * Tells the user that the server setting has changed, showing either a known host's title or a
 * custom server name and port. The caller sets server, port and finishOnCancel before the dialog
 * is shown. onSaveInstanceState stores these fields and onCreateDialog reads them back, so a
 * recreated dialog shows the same values. With finishOnCancel set, both cancelling and the
 * positive button finish the hosting activity.
 */
package app.scan2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import app.logging.Logger;
import com.milerio.android.bluescanner.office.R;
import com.milerio.android.bluescanner.scanview.ScanViewActivity;
import dallanix.HostType;

import java.util.Locale;

/**
 * this class is a helper to inform the user that the server has been changed
 * 
 */
public class ServerChangedDialog extends DialogFragment {

	/*
	 * Constants
	 */
	private static final Logger logger = ScanViewActivity.logger;

	/** the server name */
	public String server;
	/** the port */
	public int port;
	/** if set to true the dialog will finish the parent activity on dialog cancel */
	public boolean finishOnCancel;

	@Override
	public void onSaveInstanceState( Bundle outState ) {
		// The keys written here must match those read back in onCreateDialog.
		super.onSaveInstanceState( outState );
		outState.putString( "server", server );
		outState.putInt( "port", port );
		outState.putBoolean( "finishOnCancel", finishOnCancel );
	}

	@Override
	public void onCancel( DialogInterface dialog ) {
		if (finishOnCancel) {
			Activity context = getActivity();
			context.finish();
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog( Bundle savedInstanceState ) {
		final Activity parent = getActivity();
		LayoutInflater inflater = parent.getLayoutInflater();
		// Construct view
		View dialogView = inflater.inflate( R.layout.dialog_server_changed, null );
		// Find views
		TextView tvServer = (TextView) dialogView.findViewById( R.id.dialog_server_changed_tvServer );
		TextView tvPort = (TextView) dialogView.findViewById( R.id.dialog_server_changed_tvPort );
		TextView tvTitlePort = (TextView) dialogView.findViewById( R.id.dialog_server_changed_tvTitlePort );
		// Saved values override the fields only when the dialog is recreated; on first creation
		// the caller's values stay.
		if (savedInstanceState != null) {
			server = savedInstanceState.getString( "server" );
			port = savedInstanceState.getInt( "port" );
			finishOnCancel = savedInstanceState.getBoolean( "finishOnCancel" );
		}
		// Check for preferences
		HostType hostType = HostType.findByServer( port, server);

			// Update view
			if (hostType == HostType.CUSTOM) {
				// A custom host has no title, so its raw name and port are shown.
				tvServer.setText( server );
				Locale locale = Locale.US;
				// Locale.US keeps the port in ASCII digits whatever the device locale, so 8080 is
				// always shown as "8080".
				tvPort.setText(String.format(locale, "%d", Integer.valueOf(port)));
			} else {
				// A known host is shown by its title, and both port views are hidden.
				tvServer.setText(hostType.getTitle(parent));
				tvPort.setVisibility(View.GONE);
				tvTitlePort.setVisibility(View.GONE);
			}

			// Construct dialog
			AlertDialog.Builder builder = new AlertDialog.Builder( parent );
			builder.setView( dialogView );
			// A null listener still closes the dialog, so without finishOnCancel the activity
			// keeps running.
			builder.setPositiveButton(R.string.dialog_server_changed_btPositive_text, finishOnCancel ? (dialog, which) -> parent.finish() : null);
			return builder.create();
		}
}
