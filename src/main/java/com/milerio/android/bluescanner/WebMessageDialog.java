/*
 * Dialog fragment that shows an Announcement passed in its arguments as a title plus spanned text
 * with one OK button. buildDialog creates the dialog from the arguments, and onStart, which runs
 * once the dialog exists, makes links in the message view clickable.
 */
package com.milerio.android.bluescanner;

import dialog.DialogParams;

import android.app.Dialog;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import billing.client.ResponseHelper;

import ui.dialog.BaseDialog;
import ui.dialog.DialogListener;

/**
 * Dialog showing a web message whose links can be clicked.
 * 
 */
public class WebMessageDialog extends BaseDialog {

    public WebMessageDialog(DialogListener dialogListener) {
	super(dialogListener);
    }

    public WebMessageDialog() {
    }

    @Override
    public final String getDialogTag() {
	// Tag identifying this dialog, returned through the base class's getDialogTag.
	return "dlg_milerio_web_message";
    }

    @Override
    public final Dialog buildDialog(Bundle savedInstanceState) {

	final Bundle args = getArguments();

	Announcement message = null;
	if (args != null) {
	    // The announcement is read from the "ARG_MESSAGE" argument, so callers must put it under
	    // that key.
	    message = args.getParcelable("ARG_MESSAGE");
	}
	final ResponseHelper builder = new ResponseHelper(requireContext());

	final String title = message.getTitle();
	// Title, message and cancelable are written straight into the builder's parameter object
	// before create() reads them.
	final DialogParams params = (DialogParams) builder.target;
	params.title = title;
	params.message = message.getSpannedText();
	builder.setPositiveButton(android.R.string.ok, null);
	// Back can dismiss the dialog, but the next call stops a touch outside from doing so.
	params.cancelable = true;

	Dialog dlg = builder.create();
	dlg.setCanceledOnTouchOutside(false);

	return dlg;
    }

    @Override
    public final void onStart() {
	super.onStart();

	final Dialog d1 = getDialog();
	if (d1 != null) {
	    // The message view only exists after the dialog is shown, which is why this runs in
	    // onStart instead of buildDialog; LinkMovementMethod turns link spans in the spanned text
	    // into clickable links.
	    final TextView view = (TextView) d1.findViewById(android.R.id.message);
	    if (view != null) {
		view.setMovementMethod(LinkMovementMethod.getInstance());
	    }
	}
    }
}
