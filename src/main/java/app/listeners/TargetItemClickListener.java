/*
 * Turns a tap on a row of the wizard's targets list into the wizard's next step. It looks up the
 * row's TargetType in the adapter, writes it to the activity's shared wizard state, then picks a
 * page by target, with a dialog in between for Google Sheets.
 */
package app.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.milerio.android.bluescanner.office.connections.ConnectionManager;
import com.milerio.android.bluescanner.office.connections.ReplaceSheetDialog;
import com.milerio.android.bluescanner.wizard.WizardActivity;

import app.wizard.TargetType;
import app.wizard.TargetsAdapter;
import app.wizard.WizardTargetsFragment;

/**
 * Kind 1: a target picked on the wizard's targets page; stores it and opens its next page. A
 * Google Sheets target asks first whether to replace the sheet connection that exists.
 */
public final class TargetItemClickListener implements AdapterView.OnItemClickListener {

    public final int kind;
    public final WizardTargetsFragment fragment;
    public final TargetsAdapter adapter;

    public TargetItemClickListener(int kind, WizardTargetsFragment fragment, TargetsAdapter adapter) {
        this.kind = kind;
        this.fragment = fragment;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getActivity() gives null once the fragment is detached; the tap is then dropped and no
        // state changes.
        WizardActivity activity = (WizardActivity) fragment.getActivity();
        if (activity == null) {
            return;
        }
        TargetType target = adapter.getItem(position);
        activity.state.target = target;
        switch (target) {
            case STAND_ALONE:
                activity.showPage(WizardActivity.PAGE_SCAN_DESTINATION);
                break;
            case GOOGLE_SHEETS_DRIVE:
                // A count above zero means at least one sheet connection exists, so the replace
                // dialog opens and is stored in fragment.connectionsDialog instead of the sheets
                // page opening.
                if (ConnectionManager.getInstance().sheetsManager.size() > 0) {
                    ReplaceSheetDialog dialog = new ReplaceSheetDialog(fragment);
                    fragment.connectionsDialog = dialog;
                    dialog.showIfAlive(activity);
                } else {
                    activity.showPage(WizardActivity.PAGE_TARGET_GOOGLE_SHEETS);
                }
                break;
            case CUSTOM:
                activity.showPage(WizardActivity.PAGE_TARGET_CUSTOM);
                break;
            // Every target not named above goes to the add-in pairing page.
            default:
                activity.showPage(WizardActivity.PAGE_PAIR_ADDIN);
                break;
        }
    }
}
