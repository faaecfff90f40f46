/*
 * Dispatches the choice made in a forms-list context dialog to the forms screen activity, reading
 * the dialog's item index against one of two menus chosen by the mode flag. Edit and delete first
 * check whether a password is required; if so, the request is deferred to the password prompt
 * instead of being carried out. Sending shares the form directly. HTML export builds an HtmlForm
 * from the form's metadata and generated HTML, saves it in the cache directory and shares it. Each
 * instance acts on the single list position given at construction.
 */
package app.inputform.forms;

import android.content.DialogInterface;
import android.content.Intent;

import app.camera.ExportFormat;
import app.camera.MiscUtils;
import app.dialog.PasswordConfigDialog;

import com.milerio.android.bluescanner.inputform.FormError;
import com.milerio.android.bluescanner.inputform.FormFileFormat;
import com.milerio.android.bluescanner.inputform.HtmlDocument;
import com.milerio.android.bluescanner.inputform.HtmlForm;
import com.milerio.android.bluescanner.inputform.InputForm;
import com.milerio.android.bluescanner.inputform.InputFormException;
import com.milerio.android.bluescanner.inputform.activity.InputFormEditorActivity;
import com.milerio.android.bluescanner.inputform.activity.InputFormsActivity;

import actions.ActionRequest;

import java.io.File;
import java.io.IOException;

/**
 * Handles actions selected via the context menu items of the Forms Screen activity.
 */
public final class ActionMenuListener implements DialogInterface.OnClickListener {

    public final InputFormsActivity activity;
    /**
     * True selects the develop-mode menu (edit, delete, send model, export HTML) and false the
     * play-mode menu (delete, send), so the same index means different actions.
     */
    public final boolean mode;
    /**
     * List adapter position that every action in onClick targets.
     */
    public final int position;

    /**
     * Constructor.
     *
     * @param activity the forms screen activity
     * @param mode target mode (play or develop)
     * @param position the list position related to the context menu
     */
    public ActionMenuListener(final InputFormsActivity activity, final boolean mode, final int position) {
        this.activity = activity;
        this.mode = mode;
        this.position = position;
    }

    /** {@inheritDoc} */
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        boolean enterDevelopMode = mode;
        int formPosition = position;
        InputFormsActivity activity = this.activity;

        if (enterDevelopMode) {
            // develop mode context menu
            switch (which) {
                case 0:
                    // edit
                    if (activity.isPasswordRequired()) {
                        // The action and position are wrapped in an ActionRequest for the prompt,
                        // and the break skips the direct edit below.
                        PasswordConfigDialog.showPrompt(activity, ActionRequest.create(FormAction.EDIT, formPosition));
                        break;
                    }
                    // The editor activity is started only when selectForm returns a non-null
                    // result.
                    if (activity.selectForm(formPosition, true, false) != null) {
                        activity.startActivity(new Intent(activity, InputFormEditorActivity.class));
                    }
                    break;
                case 1:
                    // delete
                    if (activity.isPasswordRequired()) {
                        PasswordConfigDialog.showPrompt(activity,
                                ActionRequest.create(FormAction.DELETE, formPosition));
                        break;
                    }
                    activity.showFormDialog(formPosition);
                    break;
                case 2:
                    // send model file
                    InputForm form2 = activity.listAdapter.getForm(formPosition);
                    // getForm may return null for the position, in which case nothing is sent.
                    if (form2 != null) {
                        form2.share(activity);
                    }
                    break;
                case 3:
                    // export html
                    InputForm form3 = activity.listAdapter.getForm(formPosition);
                    if (form3 != null) {
                        String name = form3.getFile().getName();
                        // Target name is the form file's base name plus the HTML export extension,
                        // inside the cache directory; for example "order.form" becomes "order"
                        // followed by ExportFormat.HTML's extension.
                        File file = new File(activity.getCacheDir(),
                                (name != null ? MiscUtils.splitExtension(name)[0] : null)
                                        + ExportFormat.HTML.getFileExt());
                        try {
                            // This path requires the form to also implement FormFileFormat; only
                            // IOException is handled below.
                            FormFileFormat formFile = (FormFileFormat)form3;
                            HtmlForm htmlForm = new HtmlForm(null, formFile.createMetaData());
                            htmlForm.htmlDocument = new HtmlDocument(formFile.generateHtmlCode(activity, true));
                            // The file is written before share is called on the same HtmlForm.
                            htmlForm.saveAs(activity, file);
                            htmlForm.share(activity);
                        } catch (IOException e) {
                            // An IOException from generating, saving or sharing is reported as a
                            // CONVERSION_FAILED toast naming the target file.
                            new InputFormException(FormError.CONVERSION_FAILED, file, e).showToast(activity);
                        }
                    }
                    break;
                // Indices outside the four develop-mode entries are ignored.
                default:
                    break;
            }
        } else {
            // play mode context menu
            switch (which) {
                // Delete is index 0 here, whereas the develop-mode menu puts it at index 1.
                case 0:
                    // delete
                    if (activity.isPasswordRequired()) {
                        PasswordConfigDialog.showPrompt(activity,
                                ActionRequest.create(FormAction.DELETE, formPosition));
                        break;
                    }
                    activity.showFormDialog(formPosition);
                    break;
                case 1:
                    // send
                    InputForm form = activity.listAdapter.getForm(formPosition);
                    if (form != null) {
                        form.share(activity);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
