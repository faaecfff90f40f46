/*
 * Routes dialog button clicks to one of several actions, chosen by the integer kind given at
 * construction. The stored target is cast to the type that kind expects. Kind 0 reports
 * cancellation to a PasswordConfigDialog. Kind 1 opens IabListActivity if a BillingManager
 * instance exists. Kind 2 stores the picked list-preference entry, and kind 3 sets the OCR
 * recognition script. Any other kind clears the scan history and closes HistoryActivity. Kind and
 * target must match, or the cast throws ClassCastException.
 */
package app.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import app.license2.BillingManager;
import com.google.zxing.client.android.history.HistoryActivity;
import com.milerio.android.mlkitocrscanner.activity.OCRScannerActivity;
import com.milerio.android.vending.billing.activity.IabListActivity;
import history.HistoryDbHelper;
import history.HistoryState;
import ocr.RecognitionScript;
import androidx.preference.ListPreference;
import androidx.preference.ListPreferenceDialogFragmentCompat;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick; every value other than 0 to 3 falls into the history-clearing
     * default branch.
     */
    public final int kind;
    /**
     * Object the chosen branch acts on, cast there to HistoryActivity, OCRScannerActivity,
     * ListPreferenceDialogFragmentCompat, FragmentActivity or PasswordConfigDialog.
     */
    public final Object target;

    public DialogClickListener(final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        final int kind = this.kind;
        final Object target = this.target;
        switch (kind) {
            default: {
                final HistoryActivity historyActivity = (HistoryActivity) target;
                final HistoryState history = historyActivity.q;
                final SQLiteOpenHelper helper = new HistoryDbHelper(history.context);
                // clear the whole scan history
                try (SQLiteDatabase db = helper.getWritableDatabase()) {
                    // A null where clause deletes every row; a SQLException is only logged, and
                    // the dialog is still dismissed and the activity finished.
                    db.delete("history", null, null);
                } catch (SQLException e) {
                    Log.w("c", e);
                }
                dialogInterface.dismiss();
                historyActivity.finish();
                return;
            }
            case 3: {
                final OCRScannerActivity ocrScannerActivity = (OCRScannerActivity) target;
                // The clicked item index n is used as a RecognitionScript ordinal, so the dialog's
                // items must be listed in enum order; e.g. n = 2 picks values()[2].
                ocrScannerActivity.settingsViewModel.script = RecognitionScript.values()[n];
                ocrScannerActivity.buttonBar.refresh();
                dialogInterface.dismiss();
                return;
            }
            case 2: {
                final ListPreferenceDialogFragmentCompat pickerState = (ListPreferenceDialogFragmentCompat) target;
                final ListPreference preference = (ListPreference) pickerState.getPreference();
                // Picking a list item counts as confirming: the entry's value is stored at once.
                final String value = preference.getEntryValues()[n].toString();
                // The change listener can veto the pick; on false the value is not stored, yet the
                // dialog still closes.
                if (preference.callChangeListener(value)) {
                    preference.setValue(value);
                }
                dialogInterface.dismiss();
                return;
            }
            case 1: {
                final BillingManager instance = BillingManager.instance;
                // With no billing manager the click starts nothing.
                if (instance != null) {
                    final FragmentActivity fragmentActivity = (FragmentActivity) target;
                    fragmentActivity.startActivity(new Intent(fragmentActivity, IabListActivity.class));
                }
                return;
            }
            // Cancel button of PasswordConfigDialog: the host, if it is a PasswordResultListener,
            // receives CANCELED with the dialog's user-data bundle.
            case 0: {
                ((PasswordConfigDialog) target).notifyResult(PasswordResult.CANCELED);
                return;
            }
        }
    }
}
