/*
 * Wizard page for the Google Sheets target: it embeds a SignInFragment in a child frame and shows
 * formatted instructions. Its Next button is enabled only while DriveService.instance reports a
 * signed-in state. That state is read again in onCreateView, onActivityCreated and onBackPressed
 * so the button follows it. Next asks DriveService for access, passing the hosting
 * WizardActivity's launcher.
 */
package app.wizard;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.milerio.android.bluescanner.office.R;
import com.milerio.android.bluescanner.wizard.WizardActivity;

import androidx.fragment.app.FragmentManager;

import app.util.HtmlFormatter;
import cloudsync.DriveService;
import cloudsync.SignInFragment;

public class WizardGoogleSheetsFragment extends WizardFragmentBase implements View.OnClickListener {
    public Button nextButton;

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        DriveService driveService = DriveService.instance;
        nextButton.setEnabled(driveService.state.isSignedIn());
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Child fragments are kept with this fragment's state, which is why the frame may already
        // hold a sign-in fragment.
        final FragmentManager fm = getChildFragmentManager();
        SignInFragment fragment = (SignInFragment) fm.findFragmentById(R.id.fragment_wizard__target__googlesheets_frameSignIn);

        // An existing sign-in fragment in the frame is reused. A new one is added only when the
        // frame is empty or the existing one is being removed.
        if (fragment == null || fragment.isRemoving()) {
            fragment = new SignInFragment();
            fm.beginTransaction().add(R.id.fragment_wizard__target__googlesheets_frameSignIn, fragment, null).commit();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_wizard__target_googlesheets,
                container,
                false
        );

        TextView tvInstructions = rootView.findViewById(R.id.fragment_wizard__target__googlesheets_tvInstructions);
        if (tvInstructions != null) {
            // Converts 25 sp to pixels using the current display metrics. At a scaled density of
            // 2.0 this gives 50.0, and the int cast drops any fraction before HtmlFormatter uses
            // the value.
            float textSize = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP,
                    25.0f,
                    rootView.getResources().getDisplayMetrics()
            );
            String text = getString(R.string.fragment_wizard__target__google_sheets_drive_tvInstructions_text);
            tvInstructions.setText(
                    HtmlFormatter.formatWithTextSize(
                            (int) textSize,
                            text
                    )
            );
        }
        nextButton = rootView.findViewById(R.id.fragment_wizard__target__googlesheets_btNext);
        nextButton.setOnClickListener(this);

        DriveService driveService = DriveService.instance;
        // Keeping the button disabled until sign-in means Next cannot request Drive access before
        // the user has signed in.
        nextButton.setEnabled(driveService.state.isSignedIn());

        return rootView;
    }

    @Override
    public final void onClick(final View view) {
        if (view == nextButton) {
            // The listener is cast to WizardActivity, so this page needs that activity as its
            // host. Its accessRequestLauncher and the activity itself are handed to requestAccess.
            WizardActivity activity = (WizardActivity) (WizardFragmentHost) listener;
            DriveService driveService = DriveService.instance;
            driveService.requestAccess(DriveService.ACCESS_REQUEST, activity.accessRequestLauncher, activity);
        }
    }

    @Override
    public final void onBackPressed() {
        // Re-reads the sign-in state each time this back hook runs, so the button's enabled state
        // matches it.
        DriveService driveService = DriveService.instance;
        nextButton.setEnabled(driveService.state.isSignedIn());
    }
}
