/*
 * Shows a modal dialog with one text field where scan data can be typed by hand. On OK, the text
 * is wrapped in the same result objects a scan produces and posted to the parent fragment manager
 * under "ManualInput.RESULT", with the scan stored under "SCAN_DATA". onCreateDialog creates
 * inputField, which onStart, afterTextChanged and onClick all read, so it must run first. The OK
 * button stays enabled only while the field holds text.
 */
package app.scan2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import app.config.AppConfiguration;
import app.hardware.ScanButton;
import app.hardware.ScannerType;
import app.scan3.ScanData;
import app.scan3.ScanResult;
import app.scan3.ScanResultData;
import app.scan3.ScanResultDataType;
import app.scan3.ScanResultType;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.milerio.android.bluescanner.office.R;
import com.milerio.android.scanwrapper.StopScanTransmitter;

public class ManualInputDialog extends DialogFragment implements TextWatcher, DialogInterface.OnClickListener {

	/*
	 * Attributes
	 */
	public final AppConfiguration	helper;
	public EditText					inputField;

	/**
	 * Constructor
	 */
	public ManualInputDialog() {
		helper = AppConfiguration.getInstance();
	}

	/**
	 * On click on OK button
	 * 
	 * @see DialogInterface.OnClickListener#onClick(DialogInterface, int)
	 */
	@Override
	public void onClick( DialogInterface dialog, int witch ) {
		// Without an activity, no result is posted and the typed text is dropped.
		Context context = getActivity();
		if (context == null) {
			return;
		}
		// Prefix and suffix come from the scanner configured for software button 1, not from the
		// manual input source.
		ScannerType type = helper.scannerSettings.getScannerInfo(ScanButton.SoftwareButton1);
		// Typed text has no symbology, so both the result type and the data type stay unknown.
		ScanResultType resultType = ScanResultType.UNKNOWN;
		ScanResultDataType dataType = ScanResultDataType.UNKNOWN;
		String scanData = inputField.getText().toString();
		ScanResultData resultData = new ScanResultData(dataType, scanData, ScanResultData.DEFAULT_CHARSET);
		String prefix = helper.getDataPrefix(type);
		String suffix = helper.getDataSuffix(type);
		ScanData data = new ScanData(resultData, prefix, suffix);
		ScanResult result = new ScanResult(resultType, data);
		// The outer result is tagged with the manual input scanner and button, so receivers can
		// tell it apart from hardware scans.
		app.hardware.ScanResult scan = app.hardware.ScanResult.create(ScannerType.MANUAL_INPUT_DIALOG, ScanButton.ManualInputButton, result);
		Bundle bundle = new Bundle();
		bundle.putParcelable("SCAN_DATA", scan);
		// Listeners registered for this request key on the parent fragment manager receive the
		// bundle.
		getParentFragmentManager().setFragmentResult("ManualInput.RESULT", bundle);
	}

	/**
	 * Update ok button state
	 */
	@Override
	public void onStart() {
			// DialogFragment shows its dialog in super.onStart(), so the OK button exists only
			// after this call.
			super.onStart();
		// Update state of OK button
		boolean enabled = !inputField.getText().toString().isEmpty();
		AlertDialog alertDialog = (AlertDialog) getDialog();
		if (alertDialog != null) {
			Button okButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
			okButton.setEnabled( enabled);
		}
	}

	@Override
	public void afterTextChanged( Editable s ) {
		// Whitespace-only text counts as non-empty, so a single space enables OK.
		boolean enabled = !s.toString().isEmpty();
		AlertDialog alertDialog = (AlertDialog) getDialog();
		if (alertDialog != null) {
			alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled( enabled);
		}
	}

	@Override
	public void beforeTextChanged( CharSequence s, int start, int count, int after ) {
		// Nothing to do
	}

	@Override
	public void onTextChanged( CharSequence s, int start, int before, int count ) {
		// Nothing to do
	}

	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog( Bundle savedInstanceState ) {
		// The inflated view needs the activity's inflater, so the fragment must be attached here.
		Activity parent = getActivity();
		View dialogView = parent.getLayoutInflater().inflate( R.layout.dialog_manual_input, null );

		// Construct view
		MaterialAlertDialogBuilder adb = new MaterialAlertDialogBuilder( parent );
		adb.setTitle( R.string.bluescanner_manual_input_dialog_title );
		adb.setView( dialogView );
		// Passing this routes OK to onClick, while Cancel has no listener and only dismisses the
		// dialog.
		adb.setPositiveButton(android.R.string.ok, this);
		adb.setNegativeButton(android.R.string.cancel, null);

		Dialog dialog = adb.create();
		// Only outside touches are blocked; the back key still cancels.
		dialog.setCanceledOnTouchOutside(false);
		// inputField is assigned here and is null until onCreateDialog has run.
		inputField = (EditText) dialogView.findViewById( R.id.dialog_manual_input_edInput );
		inputField.addTextChangedListener( this );
		inputField.requestFocus();
		// Asks for the soft keyboard as soon as the dialog appears, so typing can start at once.
		dialog.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE );
		// A stop request of the scan controller closes the dialog.
		StopScanTransmitter.Receiver.register(this, this::dismissAllowingStateLoss);
		return dialog;
	}

}
