package signin;

import android.view.View;

import com.milerio.android.bluescanner.office.accounts.SignInActivity;

import cloudsync.DriveService;
import stdio.GoogleDriveUploader;

/**
 * The grant buttons of the sign-in screen: kind 0 asks for the Sheets scopes, any other kind for
 * the Drive image upload scopes.
 */
public final class SignInClickListener implements View.OnClickListener {

    public final SignInActivity activity;
    public final int kind;

    public SignInClickListener(SignInActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        SignInFeature feature = kind == 0 ? SignInFeature.SHEET_CONNECTION : SignInFeature.IMAGE_UPLOAD;
        activity.viewModel.pendingFeature = feature;
        activity.googleService.requestPermissions(kind == 0 ? DriveService.SHEETS_SCOPES : GoogleDriveUploader.SCOPES,
                activity.googleApiHelper, activity);
    }
}
