/*
 * Wizard page listing targets to pick, with a skip button shown only when the wizard was entered
 * at app start. It reattaches to a replace-sheet dialog kept by the parent fragment manager and
 * detaches from it in onDestroyView. That dialog's positive button leads to the Google Sheets
 * page. At the task root, back asks for a second press before leaving.
 */
package app.wizard;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.milerio.android.bluescanner.office.R;
import com.milerio.android.bluescanner.wizard.WizardActivity;
import com.milerio.android.bluescanner.office.connections.ReplaceSheetDialog;

import app.callbacks.ExitRunnable;
import app.listeners.TargetItemClickListener;
import ui.dialog.BaseDialog;
import ui.dialog.DialogClickListener;

public class WizardTargetsFragment extends WizardFragmentBase implements View.OnClickListener, DialogClickListener {
    public Button skipButton;
    public ReplaceSheetDialog connectionsDialog = null;
    public boolean exitPending = false;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wizard__targets, container, false);

        ScrollView sv = rootView.findViewById(R.id.fragment_wizard__targets_scrollView);
        // Starts the page scrolled to the top.
        sv.smoothScrollTo(0, 0);

        ListView list = rootView.findViewById(R.id.fragment_wizard__targets_listview);
        if (list != null) {
            // The adapter flag is true unless the wizard was opened to add a connection.
            TargetsAdapter adapter = new TargetsAdapter(
                    ((WizardActivity) (WizardFragmentHost) listener).callingContext != WizardEntry.AddConnection);
            list.setAdapter(adapter);
            list.setOnItemClickListener(new TargetItemClickListener(1, this, adapter));
        }

        this.skipButton = rootView.findViewById(R.id.fragment_wizard__targets_btSkip);
        this.skipButton.setOnClickListener(this);

        // A dialog shown under this tag is kept by the fragment manager, so this fragment instance
        // rewires itself as its listener. The cast below assumes any fragment with this tag is a
        // ReplaceSheetDialog.
        BaseDialog fragmentDialog = (BaseDialog) getParentFragmentManager().findFragmentByTag("dlg_replace_sheet");
        if (fragmentDialog != null) {
            fragmentDialog.listener = this;
        }
        connectionsDialog = (ReplaceSheetDialog) fragmentDialog;

        return rootView;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (connectionsDialog != null) {
            // Cleared so that a dialog which outlives this view no longer calls back into this
            // fragment.
            connectionsDialog.listener = null;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Recomputed on each resume; from any entry point other than AppStart, the skip button is
        // hidden.
        this.skipButton.setVisibility(
                ((WizardActivity) (WizardFragmentHost) listener).callingContext == WizardEntry.AppStart ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void onDialogClick(BaseDialog dlg, DialogInterface dialogInterface, int i) {
        // Only the replace dialog's positive button moves on; all other buttons are ignored here.
        if (dlg instanceof ReplaceSheetDialog && i == DialogInterface.BUTTON_POSITIVE) {
            dialogInterface.dismiss();
            ((WizardActivity) (WizardFragmentHost) listener).showPage(WizardActivity.PAGE_TARGET_GOOGLE_SHEETS);
        }
    }

    @Override
    public final void onClick(final View view) {
        if (view == skipButton) {
            ((WizardActivity) (WizardFragmentHost) listener).applySettingsAndFinish();
        }
    }

    @Override
    public final boolean handlesBackPress() {
        Activity activity = getActivity();
        // Outside the task root the press is not consumed and the method returns false.
        if (activity != null && activity.isTaskRoot()) {
            // On the first press it shows the exit hint, sets exitPending, posts ExitRunnable
            // after the delay from resources, and consumes the press. While exitPending is true,
            // any further press returns false.
            if (!exitPending) {
                exitPending = true;
                Toast.makeText(getActivity(), R.string.barcode_scanner_activity_exit_text, Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(
                        new ExitRunnable(24, this),
                        getResources().getInteger(R.integer.barcode_scanner_back_button_delay_ms)
                );
                return true;
            }
        }
        return false;
    }
}
