/*
 * Routes dialog clicks for several screens through one listener class, branching on the mode given
 * at construction. firstArg and secondArg carry the objects each mode needs and are cast on every
 * click, so a mismatch throws ClassCastException. Mode 0 checks or sets the lock password, mode 1
 * opens the app's store page, and modes 2 and 3 create a sheet or a spreadsheet through the sheets
 * provider's executor. Any other mode adds a form field of the picked type to the input form
 * editor.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Toast;

import androidx.lifecycle.MutableLiveData;

import com.google.api.services.sheets.v4.model.Sheet;
import com.milerio.android.bluescanner.inputform.activity.InputFormEditorActivity;
import com.milerio.android.bluescanner.inputform.field.FieldType;
import com.milerio.android.bluescanner.inputform.field.InputField;
import com.milerio.android.bluescanner.office.R;
import com.milerio.android.tecmicrosheets.activities.SheetSelectorActivity;
import com.milerio.android.tecmicrosheets.activities.SpreadsheetSelectorActivity;

import app.common.ActivityCallback;
import app.common.MultiPurposeHolder;
import app.common.TaskHolder;
import app.config.AppConfiguration;
import app.device.IdentifierEncoder;
import app.inputform.forms.FieldListAdapter;
import app.sheets.SheetsLoadState;
import app.sheets.SheetsViewModel;

import cloudsync.AsyncUtils;
import cloudsync.CreateSheetTask;
import cloudsync.SheetsDriveProvider;
import cloudsync.SpreadsheetCallable;

import app.inputform.forms.PropertyViewFactory;

import holder.ActivityHolder;

import rate.AppRate;
import rate.AppRate.StoreType;

import java.util.Iterator;
import java.util.List;

public final class OnDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Fixed per instance. Values 0 to 3 select their named branches; every other value takes the
     * field-adding branch.
     */
    public final int mode;
    public final Object firstArg;
    public final Object secondArg;

    /**
     * The meaning of firstArg and secondArg depends on mode; the matching casts are in onClick.
     */
    public OnDialogClickListener(final int mode, final Object firstArg, final Object secondArg) {
        this.mode = mode;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        switch (this.mode) {
            default: {
                // In the default mode, n indexes the ListAdapter of field types held in secondArg,
                // and firstArg is the editor activity.
                final FieldType value = (FieldType) ((ListAdapter) this.secondArg).getItem(n);
                final InputFormEditorActivity inputFormEditorActivity = (InputFormEditorActivity) this.firstArg;
                // A form holds at most 5 image fields. With 5 already present the count check is
                // true, so a sixth is refused with a short toast (duration 0 is LENGTH_SHORT).
                if (value == FieldType.IMAGE && inputFormEditorActivity.fieldsAdapter.countFieldsOfType(value) >= 5) {
                    Toast.makeText(inputFormEditorActivity, inputFormEditorActivity.getString(R.string.activity_inputform_editor__toast_max_image_count), 0).show();
                } else {
                    final InputField field = new InputField(inputFormEditorActivity, value);
                    // The new field is appended at the end: a list of 3 items gives position 3.
                    final int position = inputFormEditorActivity.fieldsAdapter.itemCount();
                    final FieldListAdapter adapter = inputFormEditorActivity.fieldsAdapter;
                    final PropertyViewFactory item = new PropertyViewFactory(field);
                    // nextItemId++ hands out the current id and then advances it, so each new row
                    // gets a distinct id.
                    adapter.addItem(position, new Pair<>(adapter.nextItemId++, item));
                    // Selecting and scrolling to the new position keeps the added field visible.
                    adapter.selectPosition(position);
                    inputFormEditorActivity.fieldList.getRecyclerView().scrollToPosition(position);
                }
                break;
            }
            case 3: {
                // firstArg is an ActivityHolder whose target is the spreadsheet selector, and
                // secondArg is the title EditText.
                final ActivityHolder activityHolder = (ActivityHolder) this.firstArg;
                final SpreadsheetSelectorActivity spreadsheetSelectorActivity = (SpreadsheetSelectorActivity) activityHolder.target;
                final String string = ((EditText) this.secondArg).getText().toString();
                // Nothing happens unless the selector's state is READY. The dialog closes without
                // feedback otherwise.
                if (spreadsheetSelectorActivity.getState() == SheetsLoadState.READY) {
                    if (TextUtils.isEmpty(string)) {
                        spreadsheetSelectorActivity.showToast(R.string.microsheets_toast__createSpreadsheet_failed_noTitle);
                    } else {
                        final SheetsDriveProvider provider = spreadsheetSelectorActivity.app.provider;
                        final SpreadsheetCallable task = new SpreadsheetCallable(provider, string, 1);
                        // Runs a SpreadsheetCallable for the title on the provider's executor. The
                        // future is passed to AsyncUtils with a timeout value of 10000, and a
                        // TaskHolder that carries the activity and title for the result.
                        AsyncUtils.submitWithTimeout(10000L, provider.executor.submit(task), new TaskHolder(23, spreadsheetSelectorActivity, string));
                    }
                }
                break;
            }
            case 2: {
                final ActivityHolder activityHolder2 = (ActivityHolder) this.firstArg;
                final SheetSelectorActivity sheetSelectorActivity = (SheetSelectorActivity) activityHolder2.target;
                final String string2 = ((EditText) this.secondArg).getText().toString();
                final SheetsViewModel viewModel = sheetSelectorActivity.viewModel;
                // scopesStatus is created lazily as ERR_NOT_SIGNED_IN, so a fresh view model fails
                // the READY check below and the click does nothing.
                if (viewModel.scopesStatus == null) {
                    viewModel.scopesStatus = new MutableLiveData(SheetsLoadState.ERR_NOT_SIGNED_IN);
                }
                if ((SheetsLoadState) viewModel.scopesStatus.getValue() == SheetsLoadState.READY) {
                    if (TextUtils.isEmpty(string2)) {
                        sheetSelectorActivity.showToast(R.string.microsheets_toast__createSheet_failed_noTitle);
                    } else {
                        // signInStatus is created lazily with a null value. Its value is read as
                        // the list of existing sheets, and a null list skips the duplicate check.
                        if (viewModel.signInStatus == null) {
                            viewModel.signInStatus = new MutableLiveData(null);
                        }
                        final List list = (List) viewModel.signInStatus.getValue();
                        // A sheet title may only be used once, ignoring case.
                        boolean duplicate = false;
                        if (list != null) {
                            for (Sheet sheet : (List<Sheet>) list) {
                                // The loop does not break early; matches are OR-ed over all
                                // sheets. "Budget" against an existing "budget" counts as a
                                // duplicate.
                                duplicate |= string2.equalsIgnoreCase(sheet.getProperties().getTitle());
                            }
                        }
                        if (duplicate) {
                            sheetSelectorActivity.showToast(R.string.microsheets_toast__createSheet_failed_duplicateTitle, string2);
                        } else {
                            final SheetsDriveProvider provider = sheetSelectorActivity.app.provider;
                            final String spreadsheetId = sheetSelectorActivity.spreadsheetId;
                            // The new sheet goes into the spreadsheet the selector holds,
                            // submitted with the same timeout value of 10000 as spreadsheet
                            // creation.
                            final CreateSheetTask task = new CreateSheetTask(0, provider, spreadsheetId, string2);
                            AsyncUtils.submitWithTimeout(10000L, provider.executor.submit(task), new TaskHolder(sheetSelectorActivity, string2, 21, false));
                        }
                    }
                }
                break;
            }
            case 1: {
                final Context context = (Context) this.firstArg;
                // firstArg is the Context that starts the store intent, and secondArg holds the
                // rating options, as set by the two-argument constructor.
                final AppRate.DialogOptions appRatingDialogConfig = (AppRate.DialogOptions) this.secondArg;
                final Intent intent = new Intent();
                // For the Play store an https details URL is used. If the Play Store package is
                // among the installed apps, the intent is pinned to it; otherwise any app handling
                // the URL may open it.
                if (appRatingDialogConfig.storeType == StoreType.GOOGLEPLAY) {
                    final String packageName = context.getPackageName();
                    Uri parse;
                    // A null package name leaves the intent data null.
                    if (packageName != null) {
                        parse = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
                    }
                    else {
                        parse = null;
                    }
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(parse);
                    final Iterator<ApplicationInfo> iterator = context.getPackageManager().getInstalledApplications(0).iterator();
                    while (iterator.hasNext()) {
                        if (iterator.next().packageName.equals("com.android.vending")) {
                            intent.setPackage("com.android.vending");
                            break;
                        }
                    }
                }
                else {
                    final String packageName2 = context.getPackageName();
                    Uri parse2;
                    if (packageName2 != null) {
                        parse2 = Uri.parse("amzn://apps/android?p=" + packageName2);
                    }
                    else {
                        parse2 = null;
                    }
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(parse2);
                }
                // The flag is written only after startActivity returns. apply() stores it
                // asynchronously, unlike commit().
                context.startActivity(intent);
                final SharedPreferences preferences = AppRate.getPreferences(context);
                final SharedPreferences.Editor edit = preferences.edit();
                edit.putBoolean("android_rate_is_agree_show_dialog", false);
                edit.apply();
                break;
            }
            case 0:
                // firstArg is the PasswordConfigDialog. The ordinal of the PasswordMode in
                // secondArg picks the branch: 1 sets or clears the password, 0 checks an entered
                // one, and any other ordinal throws.
                final PasswordConfigDialog passwordConfigDialog = (PasswordConfigDialog) this.firstArg;
                switch (((PasswordMode) this.secondArg).ordinal()) {
                    default: {
                        throw new RuntimeException("Internal Error: unsupported mode");
                    }
                    case 1: {
                        // Setting a password applies only when the dialog's behavior is
                        // NOTIFY_LISTENER. Any other behavior ignores the click.
                        if (passwordConfigDialog.getBehavior() != PasswordBehavior.NOTIFY_LISTENER) {
                            break;
                        }
                        final String password = passwordConfigDialog.passwordField.getText().toString();
                        final String confirmation = passwordConfigDialog.confirmField.getText().toString();
                        // Both fields empty disables the lock by storing an empty string under the
                        // encoder's key. The check branch treats that as matching an empty entry.
                        if (TextUtils.isEmpty(password) && TextUtils.isEmpty(confirmation)) {
                            final IdentifierEncoder encoder = AppConfiguration.getInstance().lockConfig;
                            final String key = encoder.key;
                            encoder.prefs.putString("", key);
                            passwordConfigDialog.notifyResult(PasswordResult.PASSWORD_DISABLED);
                            break;
                        }
                        // A non-empty password that equals its confirmation is encoded and stored
                        // under the key. An empty encoding is stored as an empty string instead.
                        if (!TextUtils.isEmpty(password) && password.equals(confirmation)) {
                            final IdentifierEncoder encoder = AppConfiguration.getInstance().lockConfig;
                            final String encoded = encoder.encode(password);
                            if (TextUtils.isEmpty(encoded)) {
                                final String key = encoder.key;
                                encoder.prefs.putString("", key);
                            }
                            else {
                                encoder.prefs.putString(encoded, encoder.key);
                            }
                            passwordConfigDialog.notifyResult(PasswordResult.PASSWORD_ENABLED);
                            break;
                        }
                        // Any other combination, including one empty field or differing texts,
                        // reports PASSWORD_DISABLED and shows a mismatch toast if the dialog is
                        // still attached.
                        passwordConfigDialog.notifyResult(PasswordResult.PASSWORD_DISABLED);
                        final Activity activity = passwordConfigDialog.getActivity();
                        if (activity == null) {
                            break;
                        }
                        Toast.makeText((Context) activity, passwordConfigDialog.getString(R.string.dialog_lockConfig_toast_mismatching_passwords), 0).show();
                        break;
                    }
                    case 0: {
                        // The entered text is encoded the same way as when it was set, so the
                        // stored and entered forms can be compared directly.
                        final String password = passwordConfigDialog.passwordField.getText().toString();
                        final IdentifierEncoder encoder = AppConfiguration.getInstance().lockConfig;
                        final String encoded = encoder.encode(password);
                        final String key = encoder.key;
                        // The "" default makes a missing key compare like a cleared password.
                        final String stored = ((SharedPreferences) encoder.prefs.preferences).getString(key, "");
                        // An empty encoding succeeds only when the stored value is also empty.
                        // Otherwise both sides are trimmed and compared exactly. For example,
                        // nothing stored and nothing typed unlocks.
                        if (TextUtils.isEmpty(encoded) ? TextUtils.isEmpty(stored) : encoded.trim().equals(stored.trim())) {
                            switch (passwordConfigDialog.getBehavior()) {
                                // START_INTENT launches the Intent kept in args.fourth, building
                                // args lazily from the fragment arguments. Other behaviors report
                                // PASSWORD_PROMPT_SUCCESS to the listener.
                                case START_INTENT: {
                                    final Activity activity3 = passwordConfigDialog.getActivity();
                                    if (activity3 == null) {
                                        break;
                                    }
                                    // args is wrapped only once; later clicks reuse the same
                                    // holder.
                                    if (passwordConfigDialog.args == null) {
                                        passwordConfigDialog.args = new MultiPurposeHolder(passwordConfigDialog.getArguments());
                                    }
                                    activity3.startActivity((Intent) passwordConfigDialog.args.fourth);
                                    break;
                                }
                                default: {
                                    passwordConfigDialog.notifyResult(PasswordResult.PASSWORD_PROMPT_SUCCESS);
                                    break;
                                }
                            }
                            break;
                        }
                        // On a mismatch, START_INTENT shows a wrong-password toast if the dialog
                        // is attached. Other behaviors report PASSWORD_PROMPT_FAILED.
                        switch (passwordConfigDialog.getBehavior()) {
                            case START_INTENT: {
                                final Activity activity2 = passwordConfigDialog.getActivity();
                                if (activity2 == null) {
                                    break;
                                }
                                Toast.makeText((Context) activity2, passwordConfigDialog.getString(R.string.dialog_lockConfig_toast_wrong_password), 0).show();
                                break;
                            }
                            default: {
                                passwordConfigDialog.notifyResult(PasswordResult.PASSWORD_PROMPT_FAILED);
                                break;
                            }
                        }
                        break;
                    }
                }
                break;
        }
    }

    /**
     * Shortcut for mode 1. It takes the rating options and context in the reverse order of the
     * general constructor and stores them in the matching fields.
     */
    public OnDialogClickListener(AppRate.DialogOptions config, Context context) {
        this.mode = 1;
        this.secondArg = config;
        this.firstArg = context;
    }
}
