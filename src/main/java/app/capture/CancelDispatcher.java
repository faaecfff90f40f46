/*
 * Cancel listener that picks its action from kind. Kind 0 sends a null image to the
 * CameraImageHelper in target, which deliverImageResult ignores. Any other kind forwards the
 * cancel to the DialogFragment in target.
 */
package app.capture;

import android.app.Dialog;
import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;

public final class CancelDispatcher implements DialogInterface.OnCancelListener
{
	public final int	kind;
	public final Object	target;

	public CancelDispatcher(final int kind, final Object target)
	{
		super();
		this.kind = kind;
		this.target = target;
	}

	/**
	 * @see android.content.DialogInterface.OnCancelListener#onCancel(android.content.DialogInterface)
	 */
	@Override
	public void onCancel(final DialogInterface dialog)
	{
		switch (kind)
		{
			case 0:
			{
				final CameraImageHelper helper = (CameraImageHelper) target;
				CameraImageHelper.deliverImageResult(helper, null);
				break;
			}
			default:
			{
				final DialogFragment fragment = (DialogFragment) target;

				final Dialog dialog2 = fragment.getDialog();
				// Nothing is forwarded when the fragment currently has no dialog.
				if (dialog2 != null)
				{
					fragment.onCancel(dialog2);
				}
			}
		}
	}

}
