/*
 * One class serves four dialog roles, picked by constructor through mode, and reads its four
 * untyped fields differently in each. As a PopupController it shows a spinner's adapter in an
 * AlertDialog and sends the tapped row back to the spinner. As a dialog click listener it also
 * applies a template choice to a form field and handles a camera image source choice. In its
 * fourth role it answers a permission rationale by requesting the permissions or reporting them
 * denied.
 */
package com.milerio.android.bluescanner.inputform.field;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.capture.CameraImageHelper;
import com.milerio.android.bluescanner.inputform.activity.InputFormEditorActivity;
import com.milerio.android.bluescanner.office.R;
import com.milerio.android.permission2.PermissionActivity;
import app.permission2.DialogArgs;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.helper.PermissionHelper;
import spinner.PopupController;
import templates.KeyCodeLabel;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public final class SpinnerPopup implements DialogInterface.OnClickListener, PopupController
{
    /**
     * 0 is the template choice, 1 the camera choice and 2 the spinner popup; 3 comes from the
     * no-argument constructor. onClick treats 3 and any other value as the permission rationale
     * case.
     */
    public final int mode;
    /**
     * Mode 0 holds the FieldClickListener, 1 the CameraImageHelper, 2 the AppCompatSpinner and 3
     * the PermissionActivity, which may be null.
     */
    public Object host;
    /**
     * Mode 0 holds the template values, 1 the target image file and 3 the Fragment or Activity
     * that requests permissions. The PopupController methods keep their dialog here.
     */
    public Object dialog;
    /**
     * Mode 0 holds the regex list, which may be null, 1 the FragmentActivity, 2 the ListAdapter
     * and 3 the DialogArgs with request code and permissions.
     */
    public Object data;
    /**
     * Mode 0 holds the template, 1 the string passed to the picture launcher, 2 the prompt text
     * and 3 the permission callbacks, which may be null.
     */
    public Object extra;

    public SpinnerPopup()
    {
        // Fields stay null until setAdapter and setPromptText fill them.
        this.mode = 3;
    }

    @Override // spinner.PopupController
    public boolean isShowing()
    {
        // Returns false before show has built a dialog and after dismiss, since in both cases the
        // field is null.
        Dialog alertDialog = (Dialog) this.dialog;
        if (alertDialog != null)
        {
            return alertDialog.isShowing();
        }
        else
        {
            return false;
        }
    }

    /**
     * Offsets and background do not apply to a dialog, so these setters only log and ignore the
     * value.
     */
    @Override // spinner.PopupController
    public void setHorizontalOffset(int n)
    {
        Log.e("AppCompatSpinner", "Cannot set horizontal offset for MODE_DIALOG, ignoring");
    }

    @Override // spinner.PopupController
    public int getCapability()
    {
        return 0;
    }

    @Override // spinner.PopupController
    public void show(int textDirection, int textAlignment)
    {
        // With no adapter nothing is shown, and any earlier dialog reference is kept.
        if ((ListAdapter) this.data == null)
        {
            return;
        }
        AppCompatSpinner spinner = (AppCompatSpinner) this.host;
        AlertDialog.Builder builder = new AlertDialog.Builder(spinner.getPopupContext());
        CharSequence charSequence = (CharSequence) this.extra;
        if (charSequence != null)
        {
            builder.setTitle(charSequence);
        }
        ListAdapter adapter = (ListAdapter) this.data;
        int selectedItemPosition = spinner.getSelectedItemPosition();
        // The spinner's current row starts checked. Taps come back to onClick with this as the
        // listener, and in mode 2 that selects the row.
        builder.setSingleChoiceItems(adapter, selectedItemPosition, this);
        AlertDialog alertDialog = builder.create();
        // Stored before showing, so isShowing and dismiss can reach the dialog.
        this.dialog = alertDialog;
        View listView = alertDialog.getListView();
        listView.setTextDirection(textDirection);
        listView.setTextAlignment(textAlignment);
        ((AlertDialog) this.dialog).show();
    }

    @Override // spinner.PopupController
    public void dismiss()
    {
        Dialog baseDialog = (Dialog) this.dialog;
        if (baseDialog != null)
        {
            // Nulling the reference makes isShowing return false and lets the next show build a
            // fresh dialog.
            baseDialog.dismiss();
            this.dialog = null;
        }
    }

    @Override // spinner.PopupController
    public int getId()
    {
        return 0;
    }

    @Override // spinner.PopupController
    public Drawable getBackground()
    {
        return null;
    }

    @Override // spinner.PopupController
    public CharSequence getHintText()
    {
        return (CharSequence) this.extra;
    }

    @Override // spinner.PopupController
    public void setPromptText(CharSequence charSequence)
    {
        // Stores the prompt that show uses as the dialog title and getHintText returns.
        this.extra = charSequence;
    }

    @Override // spinner.PopupController
    public void setBackgroundDrawable(Drawable drawable)
    {
        Log.e("AppCompatSpinner", "Cannot set popup background for MODE_DIALOG, ignoring");
    }

    @Override // spinner.PopupController
    public void setVerticalOffset(int n)
    {
        Log.e("AppCompatSpinner", "Cannot set vertical offset for MODE_DIALOG, ignoring");
    }

    @Override // spinner.PopupController
    public void setAdapter(ListAdapter listAdapter)
    {
        this.data = listAdapter;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int n)
    {
        switch (this.mode)
        {
            case 0:
            {
                FieldClickListener fieldClickListener = (FieldClickListener) this.host;
                // Writes the chosen template value into the field's edit text; n indexes the
                // values array built by FieldClickListener.
                TextView textView = (EditText) ((PropertyFieldHolder) fieldClickListener.field).value;
                String[] strArray = (String[]) this.dialog;
                textView.setText(strArray[n]);
                String[] strArray2 = (String[]) this.data;
                // The regex part is applied only when the template supplied a regex list long
                // enough for n and the holder has a second edit text.
                if (strArray2 != null && n < strArray2.length)
                {
                    PropertyFieldHolder propertyFieldHolder = (PropertyFieldHolder) fieldClickListener.field;
                    View secondValue = propertyFieldHolder.secondValue;
                    if (secondValue != null)
                    {
                        ((EditText) secondValue).setText(strArray2[n]);
                        // The value and its regex go to the InputField as one pair under the
                        // listener's key. A FieldTextWatcher for the same key is then attached to
                        // the first edit text.
                        ValuePair valuePair = new ValuePair(strArray[n], strArray2[n]);
                        InputField inputField = (InputField) fieldClickListener.extra;
                        InputFormEditorActivity inputFormEditorActivity = (InputFormEditorActivity) fieldClickListener.host;
                        FieldKey fieldKey = (FieldKey) fieldClickListener.handler;
                        inputField.setRegex(inputFormEditorActivity, fieldKey, valuePair);
                        FieldTextWatcher fieldTextWatcher = new FieldTextWatcher(inputFormEditorActivity, inputField, fieldKey, false);
                        ((EditText) propertyFieldHolder.value).addTextChangedListener(fieldTextWatcher);
                    }
                }
                ((KeyCodeLabel) this.extra).getClass();
                dialogInterface.dismiss();
                break;
            }

            case 1:
            {
                FragmentActivity activity = (FragmentActivity) this.data;
                CameraImageHelper cameraImageHelper = (CameraImageHelper) this.host;
                // Row 0 stores the target file on the helper and asks for permission through its
                // requester. Row 1 launches the picture launcher with the stored string, showing a
                // toast when no activity can handle it. Any other row only dismisses the dialog.
                if (n != 0)
                {
                    if (n != 1)
                    {
                        dialogInterface.dismiss();
                        break;
                    }
                    else
                    {
                        try {
                            cameraImageHelper.takePictureLauncher.launch((String) this.extra);
                        } catch (
                            ActivityNotFoundException e) {
                            Toast.makeText(activity, R.string.commons_toast_cannot_resolve_activity, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                }
                cameraImageHelper.cameraImageFile = (File) this.dialog;
                cameraImageHelper.permissionRequester.request(activity);
                break;
            }

            case 2:
            {
                AppCompatSpinner appCompatSpinner = (AppCompatSpinner) this.host;
                // Selects the row first, then fires the spinner's item click only if a listener is
                // set, passing no view and the adapter's id for that row.
                appCompatSpinner.setSelection(n);
                if (appCompatSpinner.getOnItemClickListener() != null) {
                    appCompatSpinner.performItemClick(null, n, ((ListAdapter) this.data).getItemId(n));
                }
                // Calls this class's dismiss, which closes the popup and clears the stored dialog.
                dismiss();
                break;
            }

            default:
            {
                DialogArgs dialogArgs = (DialogArgs) this.data;
                int requestCode = dialogArgs.requestCode;
                PermissionActivity permissionHost = (PermissionActivity) this.host;
                // -1 is DialogInterface.BUTTON_POSITIVE, meaning the rationale was accepted, so
                // the permissions are requested directly through the Fragment or Activity host.
                // Any other button counts as a refusal.
                if (n == -1)
                {
                    String[] strArray = dialogArgs.permissions;
                    if (permissionHost != null)
                    {
                        PermissionActivity.LOG.debug("PermissionActivity.onRationaleAccepted()", new Object[0]);
                        permissionHost.precedingRationale = false;
                    }
                    Object requestHost = this.dialog;
                    if (requestHost instanceof Fragment) {
                        Fragment fragment = (Fragment) requestHost;
                        PermissionHelper.newInstance(fragment).directRequestPermissions(requestCode, strArray);
                    } else if (requestHost instanceof Activity) {
                        PermissionHelper.newInstance((Activity) requestHost).directRequestPermissions(requestCode, strArray);
                    } else throw new RuntimeException("Host must be an Activity or Fragment!");
                }
                else
                {
                    if (permissionHost != null)
                    {
                        PermissionActivity.LOG.debug("PermissionActivity.onRationaleDenied()", new Object[0]);
                        // Marks the refusal on the activity, then reports all requested
                        // permissions as denied, with the same request code, to the callbacks when
                        // they are set.
                        permissionHost.rationaleDenied = true;
                    }
                    EasyPermissions.PermissionCallbacks callbacks = (EasyPermissions.PermissionCallbacks) this.extra;
                    if (callbacks != null)
                    {
                        List<String> list = Arrays.asList(dialogArgs.permissions);
                        callbacks.onPermissionsDenied(requestCode, list);
                    }
                }
                break;
            }
        }
    }

    @Override // spinner.PopupController
    public void setHorizontalOriginalOffset(int n)
    {
        Log.e("AppCompatSpinner", "Cannot set horizontal (original) offset for MODE_DIALOG, ignoring");
    }

    /**
     * Camera choice takes the helper, the target file, the activity for toasts and permission
     * requests, and the string for the picture launcher.
     */
    public SpinnerPopup(CameraImageHelper cameraImageHelper, File file, FragmentActivity fragmentActivity, String str)
    {
        this.mode = 1;
        this.host = cameraImageHelper;
        this.dialog = file;
        this.data = fragmentActivity;
        this.extra = str;
    }

    /**
     * Template choice: the values become what a tap writes, and the regex list may be null.
     */
    public SpinnerPopup(FieldClickListener fieldClickListener, String[] strArray, String[] strArray2, KeyCodeLabel serverCertificateCacheInfo, String str)
    {
        this.mode = 0;
        this.host = fieldClickListener;
        this.dialog = strArray;
        this.data = strArray2;
        this.extra = serverCertificateCacheInfo;
    }

    /**
     * Spinner popup: the adapter and prompt arrive later through setAdapter and setPromptText.
     */
    public SpinnerPopup(AppCompatSpinner appCompatSpinner)
    {
        this.mode = 2;
        this.host = appCompatSpinner;
    }
}
