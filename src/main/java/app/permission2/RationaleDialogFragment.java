/*
 * Platform DialogFragment version of the rationale dialog. onAttach captures PermissionCallbacks
 * and RationaleListener from the parent fragment, then lets the attaching context override them.
 * onCreateDialog reads the arguments via DialogArgs and builds a non-cancelable AlertDialog whose
 * two buttons share one SpinnerPopup listener. onDetach clears the callbacks.
 */
package app.permission2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;

import com.milerio.android.bluescanner.inputform.field.SpinnerPopup;

/**
 * el dialog DialogFragment
 * q muestra al usuario el mensaje sobre los permisos solicitados.
 *
 */

public class RationaleDialogFragment extends DialogFragment {

	/**
	 * Flips to true in onSaveInstanceState; nothing in this class resets it.
	 */
	public boolean mStateSaved = false;

	public PermissionCallbacks mPermCallbacks;

	public RationaleListener mRationaleCallbacks;


	public RationaleDialogFragment() {
		super();
	}

	/**
	 * Capture los Callbacks PermissionCallbacks , RationaleListener
	 * desde Actividad  o fragmento host-father del dialog
	 */
	@Override
	public void onAttach(Context contexto) {
		super.onAttach(contexto);

		if (getParentFragment() != null) {
			if (getParentFragment() instanceof PermissionCallbacks) {
				mPermCallbacks = (PermissionCallbacks) getParentFragment();
			}
			if (getParentFragment() instanceof RationaleListener) {
				mRationaleCallbacks = (RationaleListener) getParentFragment();
			}
		}

		if (contexto instanceof PermissionCallbacks) {
			mPermCallbacks = (PermissionCallbacks) contexto;
		}
		if (contexto instanceof RationaleListener) {
			mRationaleCallbacks = (RationaleListener) contexto;
		}
	}



	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// make dialog non cancelable.
		setCancelable(false);
		Bundle args = getArguments();
		DialogArgs dlgData = new DialogArgs(args);

		SpinnerPopup listener = new SpinnerPopup();
		// Unlike PermissionRationaleDialog, the host here is always the activity, even when a
		// parent fragment exists.
		listener.host = getActivity();
		listener.dialogArgs = dlgData;
		listener.permissionCallbacks = mPermCallbacks;
		listener.rationaleListener = mRationaleCallbacks;

		// A theme of 0 or less builds with the activity's default theme; this includes the 0 read
		// when no theme was put. Otherwise both branches set the same cancelable flag, buttons and
		// message.
		if (dlgData.theme > 0) {
			return new AlertDialog.Builder(getActivity(), dlgData.theme)
					.setCancelable(false)
					.setPositiveButton(dlgData.positiveText, listener)
					.setNegativeButton(dlgData.negativeText, listener)
					.setMessage(dlgData.message)
					.create();
		} else {
			return new AlertDialog.Builder(getActivity())
					.setCancelable(false)
					.setPositiveButton(dlgData.positiveText, listener)
					.setNegativeButton(dlgData.negativeText, listener)
					.setMessage(dlgData.message)
					.create();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mPermCallbacks = null;
		mRationaleCallbacks = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		mStateSaved = true;
		super.onSaveInstanceState(outState);
	}
}
