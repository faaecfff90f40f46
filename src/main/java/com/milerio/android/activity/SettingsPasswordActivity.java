/*
 * Shows a password dialog on top of an invisible activity, choosing a change-password or
 * enter-password layout from the serializable mode extra stored under MODE_KEY. onCreate inflates
 * the layout, binds its views through bindViews, refills typed text through restoreInputs, and
 * attaches the shared showListener and dismissListener to the dialog before showing it. The three
 * edit fields carry state across recreation: onSaveInstanceState writes them under the same keys
 * that restoreInputs reads. sendBroadcast posts an intent inside this process, with an action
 * derived from a PasswordResult.
 */
package com.milerio.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.device.EncodingType;
import app.device.TaggedLogger;

import app.cf.DismissAction;
import app.cf.PasswordDialogListener;
import app.cf.PasswordResult;
import app.cf.PasswordDialogMode;

import com.milerio.android.bluescanner.office.R;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.util.ExtraKeyBuilder;

/**
 * Enter Password for Settings dialog
 */
public class SettingsPasswordActivity extends Activity {

	/**
	 * Key for extra parameter
	 */
	public static final String MODE_KEY = ExtraKeyBuilder.createKey(SettingsPasswordActivity.class, "MODE");
	/**
	 * Default encoding
	 */
	public static final EncodingType DEFAULT_ENCODING = EncodingType.BASE64;

	/**
	 * Created in onCreate with this activity and the resolved mode, and attached as the dialog's
	 * show listener in both layouts.
	 */
	public PasswordDialogListener showListener = null;
	
	/**
	 * Its tag field supplies the dialog title for both layouts.
	 */
	public final TaggedLogger dialogTexts = TaggedLogger.getInstance();

	//--- Dialog ---
	public AlertDialog dialog = null;
	/**
	 * Created in onCreate and attached as the dialog's dismiss listener in both layouts.
	 */
	public DismissAction dismissListener = null;

	
	/**
	 * Set by bindViews; each stays null when the inflated layout has no matching view, so every
	 * use checks for null first.
	 */
	public TextView invalidPwdView, emptyPwdView, differentPwdView;
	/**
	 * Input fields read by onSaveInstanceState and refilled by restoreInputs; null when absent
	 * from the inflated layout.
	 */
	public EditText pwdEdit, newPwdEdit, confirmPwdEdit;

	/**
	 * Bind the dialog's views and hide the error texts
	 */
	public final void bindViews( View view ) {
		invalidPwdView = (TextView) view.findViewById(R.id.commons_pwdDialog_txtInvalidPwd);
		if (invalidPwdView != null) invalidPwdView.setVisibility(View.GONE);
		emptyPwdView = (TextView) view.findViewById(R.id.commons_pwdDialog_txtEmptyPwd);
		if (emptyPwdView != null) emptyPwdView.setVisibility(View.GONE);
		differentPwdView = (TextView) view.findViewById(R.id.commons_pwdDialog_txtDifferentPwd);
		if (differentPwdView != null) differentPwdView.setVisibility(View.GONE);
		pwdEdit = (EditText) view.findViewById(R.id.commons_pwdDialog_edPwd);
		newPwdEdit = (EditText) view.findViewById(R.id.commons_pwdDialog_edNewPwd);
		confirmPwdEdit = (EditText) view.findViewById(R.id.commons_pwdDialog_edConfirmPwd);
		
	}
	
	/**
	 * Must run after bindViews, because it writes into the fields that method sets; a null state,
	 * as on first creation, leaves the fields as inflated. The keys match those written by
	 * onSaveInstanceState.
	 */
	public final void restoreInputs( Bundle state ) {
		if (state != null) {
			if (pwdEdit != null) pwdEdit.setText(state.getString("PWD"));
			if (newPwdEdit != null) newPwdEdit.setText(state.getString("PWD_NEW"));
			if (confirmPwdEdit != null) confirmPwdEdit.setText(state.getString("PWD_CONFIRM"));
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
			//--- Setup this component ---
			super.onCreate(savedInstanceState);
			// Keeps the activity's own window hidden, so that only the dialog is seen.
			setVisible(false);
			
			Bundle extras = getIntent().getExtras();
			// Default mode
			PasswordDialogMode mode = PasswordDialogMode.ENTER_PASSWORD;
			// Without extras the mode stays ENTER_PASSWORD; with extras but no MODE_KEY entry,
			// getSerializable yields null and the check below throws.
			if (extras != null) {
				mode = (PasswordDialogMode) extras
						.getSerializable(SettingsPasswordActivity.MODE_KEY);
			}
			if (mode==null)
				throw new IllegalArgumentException(
								"Internal Error: Illegal or missing argument for parameter MODE");
	
			showListener = new PasswordDialogListener(this, mode);
			dismissListener = new DismissAction(this, 0);
			
			// Branches on the enum's declaration position: ordinal 0 builds the change-password
			// layout with an extra neutral clear button, and ordinal 1 builds the enter-password
			// layout; any other mode shows no dialog and leaves the invisible activity open.
			switch (mode.ordinal()) {
			case 0:
				//--- Change password: create the view ---
				LayoutInflater factory = getLayoutInflater();
				View view = factory.inflate(R.layout.commons_dialog_change_password, null);
				bindViews( view );
				restoreInputs( savedInstanceState );
	
				//--- Create and show the dialog ---
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// All buttons are added with null click listeners, so this method sets up no click
				// handling of its own.
				builder.setView(view)
					.setTitle(dialogTexts.tag)
					.setPositiveButton(R.string.commons_pwdDialog_btChangePassword, null)
					.setNeutralButton(R.string.commons_pwdDialog_btClearPassword, null)
					.setNegativeButton(android.R.string.cancel, null);
				dialog = builder.create();
				dialog.setOnShowListener(showListener);
				dialog.setOnDismissListener(dismissListener);
				dialog.show();
				break;
			case 1:
				//--- Enter password: create the view ---
				LayoutInflater factory1 = getLayoutInflater();
				View view1 = factory1.inflate(R.layout.commons_dialog_enter_password, null);
				bindViews( view1 );
				restoreInputs( savedInstanceState );
				
				//--- Create and show the dialog ---
				AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
				builder1.setView(view1)
					.setTitle(dialogTexts.tag)
					.setPositiveButton(R.string.commons_pwdDialog_btUnlockSettings, null)
					.setNegativeButton(android.R.string.cancel, null);
				dialog  = builder1.create();
				dialog.setOnShowListener(showListener);
				dialog.setOnDismissListener(dismissListener);
				dialog.show();
				break;
			default:
				//--- Nothing to do ---
			}
	}
		
	/**
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (pwdEdit != null) outState.putString("PWD", pwdEdit.getText().toString());
		if (newPwdEdit != null) outState.putString("PWD_NEW", newPwdEdit.getText().toString());
		if (confirmPwdEdit != null) outState.putString("PWD_CONFIRM", confirmPwdEdit.getText().toString());
	}


	/**
	 * Broadcast an intent whose action is built from the given value
	 * @param activity    this activity
	 * @param authHelper  result used to create the intent
	 */
	public static void sendBroadcast(SettingsPasswordActivity activity,
			PasswordResult authHelper) {
		// The action string comes from ExtraKeyBuilder.createAction for the given result, and
		// LocalBroadcastManager delivers it only to receivers registered in this process.
		final Intent intent = new Intent(ExtraKeyBuilder.createAction(authHelper));
		LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
	}
}
