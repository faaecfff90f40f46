/*
 * Describes an alert dialog in a parcelable DialogParams and shows it through a DialogFragment, so
 * the dialog's texts can be restored when the fragment is recreated. The builder owns one params
 * instance under a fixed tag. show wraps that instance in a new BuilderDialogFragment, whose
 * onCreateDialog turns each text or resource field into the title, message, icon and button
 * settings. The fragment saves params in its state bundle and reads them back on recreation. As a
 * lifecycle observer, the builder finds its fragment by tag on ON_DESTROY and clears the
 * fragment's listener fields.
 */
package com.milerio.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.milerio.android.bluescanner.office.R;

public class AlertDialogBuilder implements LifecycleEventObserver {

	/**
	 * Dialog content is held as pairs of a string resource id and a plain text. A nonzero id takes
	 * precedence over the text, and 0 means no resource.
	 */
	public static final class DialogParams implements Parcelable {

		public static final Parcelable.Creator<DialogParams> CREATOR = new Parcelable.Creator<DialogParams>() {
			@Override
			public DialogParams createFromParcel(Parcel in) {
				return new DialogParams(in);
			}

			@Override
			public DialogParams[] newArray(int size) {
				return new DialogParams[size];
			}

		};

		public int titleRes = 0;
		public String title = null;

		public int messageRes = 0;
		public String message = null;

		public int iconRes = 0;

		public int positiveRes = 0;
		public DialogInterface.OnClickListener positiveListener = null;
		public String positiveText = null;

		public int negativeRes = 0;
		public String negativeText = null;

		public int neutralRes = 0;
		public String neutralText = null;

		public boolean cancelable = false;

		public DialogParams() {
		}

		/**
		 * Fields are read in exactly the order writeToParcel writes them. Adding or reordering a
		 * field means changing both methods together, or every later value is read from the wrong
		 * slot.
		 */
		public DialogParams(Parcel in) {

			this();

			titleRes = in.readInt();
			title = in.readString();

			messageRes = in.readInt();
			message = in.readString();

			iconRes = in.readInt();

			positiveRes = in.readInt();
			positiveText = in.readString();

			negativeRes = in.readInt();
			negativeText = in.readString();

			neutralRes = in.readInt();
			neutralText = in.readString();

			// The boolean travels as one byte, 1 for true and 0 for false, matching writeToParcel.
			cancelable = in.readByte() != 0;

		}

		@Override
		public final int describeContents() {
			return 0;
		}

		@Override
		public final void writeToParcel(Parcel out, int flags) {

			out.writeInt(titleRes);
			out.writeString(title);

			out.writeInt(messageRes);
			out.writeString(message);

			out.writeInt(iconRes);

			out.writeInt(positiveRes);
			out.writeString(positiveText);

			out.writeInt(negativeRes);
			out.writeString(negativeText);

			out.writeInt(neutralRes);
			out.writeString(neutralText);

			// positiveListener is not written, so only the texts, ids, icon and cancelable flag
			// travel through the parcel.
			out.writeByte((byte) (cancelable ? 1 : 0));

		}

	}

	/**
	 * Hosts the dialog built from params. It receives clicks from all three buttons but forwards
	 * only positive clicks.
	 */
	public static class BuilderDialogFragment extends DialogFragment
			implements DialogInterface.OnClickListener {

		public DialogParams params = null;

		public DialogInterface.OnClickListener positiveListener = null;
		public DialogInterface.OnCancelListener cancelListener = null;
		public DialogInterface.OnDismissListener dismissListener = null;

		public BuilderDialogFragment() {
		}

		public BuilderDialogFragment(DialogParams p) {

			params = p;

		}

		/**
		 * Each text is chosen the same way: the resource string when its id is nonzero, else the
		 * plain text, and the element is left off when the result is null. For example, titleRes 0
		 * with title "Scan" sets the title "Scan", while positiveRes 0 with positiveText null adds
		 * no positive button.
		 */
		@Override
		public final Dialog onCreateDialog(Bundle savedInstanceState) {

			Context ctx = r();
			final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ctx);

			// Restore the members from bundle
			if (savedInstanceState != null) {

				// On recreation the saved params replace whatever the constructor set, because a
				// fragment rebuilt through the empty constructor has no params of its own.
				params = savedInstanceState.getParcelable(KEY_CRATE_STRUCT);

			}

			String s;
			if (params.titleRes != 0) {

				s = ctx.getString(params.titleRes);

			} else {

				s = params.title;

			}
			if (s != null) {

				dialogBuilder.setTitle(s);

			}

			if (params.messageRes != 0) {

				s = ctx.getString(params.messageRes);

			} else {

				s = params.message;

			}
			if (s != null) {

				dialogBuilder.setMessage(s);

			}

			if (params.iconRes != 0) {

				dialogBuilder.setIcon(params.iconRes);

			}

			if (params.positiveRes != 0) {

				s = ctx.getString(params.positiveRes);

			} else {

				s = params.positiveText;

			}
			if (s != null) {

				// Every button uses this fragment as its click handler, and onClick filters on
				// which button was pressed.
				dialogBuilder.setPositiveButton(s, this);

			}

			if (params.negativeRes != 0) {

				s = ctx.getString(params.negativeRes);

			} else {

				s = params.negativeText;

			}
			if (s != null) {

				dialogBuilder.setNegativeButton(s, this);

			}

			if (params.neutralRes != 0) {

				s = ctx.getString(params.neutralRes);

			} else {

				s = params.neutralText;

			}
			if (s != null) {

				dialogBuilder.setNeutralButton(s, this);

			}

			// Cancelability is set on the fragment, which applies it to the dialog it shows.
			setCancelable(params.cancelable);

			// The positive listener is copied from params each time the dialog is built. The
			// cancel and dismiss listeners are reset to null, so any set before this point are
			// gone after a rebuild.
			positiveListener = params.positiveListener;
			cancelListener = null;
			dismissListener = null;

			return dialogBuilder.create();

		}

		//
		// --- STATE ~ ---------------------------------------------------------------------------------------------
		//

		private static final String KEY_CRATE_STRUCT = "KEY_CRATE_STRUCT";

		@Override
		public final void onSaveInstanceState(Bundle out) {
			super.onSaveInstanceState(out);

			// Stored under the same key that onCreateDialog reads back.
			out.putParcelable(KEY_CRATE_STRUCT, params);

		}

		//
		// --- LISTENERS ~ ---------------------------------------------------------------------------------------------
		//

		@Override
		public final void onCancel(DialogInterface dialog) {

            if (cancelListener != null) {

                cancelListener.onCancel(dialog);

            }

		}

		@Override
		public final void onDismiss(DialogInterface dialog) {

			super.onDismiss(dialog);

            if (dismissListener != null) {

                dismissListener.onDismiss(dialog);

            }

		}

		@Override
		public final void onClick(DialogInterface dialog, int which) {

			// Negative and neutral clicks reach this method too but are not forwarded; those
			// buttons only close the dialog through AlertDialog's default button handling.
			if (positiveListener != null && which == DialogInterface.BUTTON_POSITIVE) {

				positiveListener.onClick(dialog, which);

			}

		}

	}

	public final String tag;
	public final DialogParams params;

	public boolean pending = false;

	public AlertDialogBuilder(String tag) {
		super();

		this.tag = tag;
		params = new DialogParams();

	}

	/**
	 * Selects the shared OK string resource for the positive button and clears any plain text,
	 * returning this for chaining.
	 */
	public final AlertDialogBuilder useOkButton() {
		params.positiveRes = R.string.commons_button_ok;
		params.positiveText = null;
		return this;
	}

	public final void show(FragmentActivity activity) {

		// Nothing is shown for a null, finishing or destroyed activity, so no fragment is
		// committed to a host that is being torn down.
		if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {

			BuilderDialogFragment dialogF = new BuilderDialogFragment(params);
			dialogF.M0(activity.getSupportFragmentManager(), tag);

		}

	}

	/**
	 * Runs for every lifecycle event of an owner this builder observes, but acts only on
	 * ON_DESTROY. The fragment found by tag is cast to BuilderDialogFragment, so the tag must not
	 * be used by another fragment type or the cast throws. Clearing the three listener fields
	 * drops references that could otherwise reach back to the destroyed owner.
	 */
	@Override
	public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {

		// #onDestroy is when we clean any ref to loop on listener and avoid leaking

		if (event == Lifecycle.Event.ON_DESTROY) {

			if (source instanceof FragmentActivity) {

				FragmentActivity activity = (FragmentActivity) source;
				BuilderDialogFragment fragment = (BuilderDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);

				if (fragment != null) {

					fragment.positiveListener = null;
					fragment.cancelListener = null;
					fragment.dismissListener = null;

				}

			} else if (source instanceof Fragment) {

				Fragment fragment = (Fragment) source;
				BuilderDialogFragment dialogF = (BuilderDialogFragment) fragment.t().findFragmentByTag(tag);

				if (dialogF != null) {

					dialogF.positiveListener = null;
					dialogF.cancelListener = null;
					dialogF.dismissListener = null;

				}

			}
		}

	}

}
