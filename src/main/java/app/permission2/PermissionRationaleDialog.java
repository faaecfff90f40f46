/*
 * Shows a non-cancelable permission rationale dialog. newInstance packs the texts, theme, request
 * code and permissions into the fragment arguments. onAttach collects the PermissionCallbacks and
 * RationaleListener from the parent fragment, and the host activity overrides either one it also
 * implements. onCreateDialog unpacks the arguments through DialogArgs and hands them, together
 * with the host and both callbacks, to a single SpinnerPopup that listens to both buttons.
 * onDetach drops the callbacks, so only a later attach can supply them again.
 */
package app.permission2;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.milerio.android.bluescanner.inputform.field.SpinnerPopup;

import alert.AlertParams;
import alert.CompatDialogFragment;

import billing.client.ResponseHelper;

import support.Fragment;

/**
 * crea el dialog y muestra el mensaje al usuario; los callbacks se toman
 * de la Actividad o del Fragmento host del diálogo.
 */

public class PermissionRationaleDialog extends CompatDialogFragment {
	/**
	 * crear la instancia DialogFragment y devolverla al llamador.
	 * @return instance of the dialog.
	 */
	public static PermissionRationaleDialog newInstance(
			String message, String positiveText, String negativeText, int theme, int requestCode,
			String[] permissions) {
		PermissionRationaleDialog fragment = new PermissionRationaleDialog();

		Bundle args = new Bundle();
		args.putString("positiveButton", positiveText);
		args.putString("negativeButton", negativeText);
		args.putString("rationaleMsg", message);
		args.putInt("theme", theme);
		args.putInt("requestCode", requestCode);
		args.putStringArray("permissions", permissions);
		fragment.setArguments(args);

		return fragment;
	}

	public PermissionCallbacks callbacks;
	public RationaleListener listener;

	@Override
	public void onAttach(FragmentActivity context) {
		super.onAttach(context);

		Fragment fragment = parentFragment;

		if (fragment != null) {
			if (fragment instanceof PermissionCallbacks) {
				callbacks = (PermissionCallbacks) fragment;
			}

			if (fragment instanceof RationaleListener) {
				listener = (RationaleListener) fragment;
			}
		}

		// The host activity takes precedence over the parent fragment
		if (context instanceof PermissionCallbacks) {
			callbacks = (PermissionCallbacks) context;
		}
		if (context instanceof RationaleListener) {
			listener = (RationaleListener) context;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		callbacks = null;
		listener = null;
	}


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Cancelable is cleared in three places: the fragment flag, any dialog already present,
		// and the builder params below.
		cancelable = false;

		if (dialog != null) {
			dialog.setCancelable(false);
		}

		DialogArgs dlgData = new DialogArgs(arguments);

		SpinnerPopup listener = new SpinnerPopup();
		// With no parent fragment, the listener's host falls back to the activity.
		listener.host = parentFragment == null ? getActivity() : parentFragment;
		listener.dialogArgs = dlgData;
		listener.permissionCallbacks = callbacks;
		// The local named listener shadows the field, so this.listener is the RationaleListener
		// captured in onAttach; it is null if neither host implements it.
		listener.rationaleListener = this.listener;

		Context context = getContext();
		// A theme of 0 or less uses the builder's default theme. This includes the 0 that
		// DialogArgs reads when no theme was stored.
		ResponseHelper rtdlgbuildr = dlgData.theme > 0
				? new ResponseHelper(context, dlgData.theme)
				: new ResponseHelper(context);

		AlertParams params = (AlertParams) rtdlgbuildr.params;
		params.cancelable = false;
		params.positiveButtonText = dlgData.positiveText;
		params.positiveButtonListener = listener;
		params.negativeButtonText = dlgData.negativeText;
		params.negativeButtonListener = listener;
		params.message = dlgData.message;
		return rtdlgbuildr.buildDialog();
	}

}
