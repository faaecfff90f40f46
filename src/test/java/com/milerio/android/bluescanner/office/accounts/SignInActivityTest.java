package com.milerio.android.bluescanner.office.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.os.Looper;
import android.view.View;

import app.config.AppConfiguration;
import cloudsync.DriveService;
import cloudsync.SheetsDriveProvider;
import googleapis.GoogleApisStandIn;
import cloudsync.SignInFragment;
import com.milerio.android.bluescanner.office.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The sign-in screen: signing in with the device's Google account (stand-in sign-in service)
 * shows the feature buttons; the Sheets button grants the Sheets scopes, the upload button the
 * Drive scopes, after which the image folder is made and shared (stand-in Google servers).
 */
@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {


    @Test
    public void signInThenGrantTheSheetsAndUploadScopes() throws Exception {
        GoogleApisStandIn google = new GoogleApisStandIn("scanner@example.com");
        SheetsDriveProvider.sheetsRootUrl = google.rootUrl();
        SheetsDriveProvider.driveRootUrl = google.rootUrl();
        try {
            signInAndGrant(google);
        } finally {
            google.stop();
        }
    }

    private void signInAndGrant(GoogleApisStandIn google) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(AccountManager.get(app)).addAccount(new Account("scanner@example.com", "com.google"));
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);

        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.sheetsLayout.getVisibility());
        SignInFragment signIn = (SignInFragment) activity.getSupportFragmentManager().findFragmentById(R.id.activity_signin_frameGoogle);
        // Play services do not run on this machine; the check is passed as a phone with them would
        signIn.playServicesAvailable = true;
        // the button's inner view takes the click and hands it to the listener
        signIn.signInButton.getChildAt(0).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertEquals("scanner@example.com", DriveService.instance.state.account);
        assertEquals(View.VISIBLE, activity.sheetsLayout.getVisibility());

        activity.findViewById(R.id.activity_signin_btGoogleSheets).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Boolean.TRUE, AppConfiguration.getInstance().googleScopes.sheetScopesGranted);
        assertTrue(activity.sheetsStatus.getText().length() > 0);

        // image upload: its scopes, then the Drive access check finds or makes the shared folder
        activity.findViewById(R.id.activity_signin_btGoogleUpload).performClick();
        for (int i = 0; i < 100 && google.sharedFiles.isEmpty(); i++) {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Boolean.TRUE, AppConfiguration.getInstance().googleScopes.uploadScopesGranted);
        assertEquals(1, google.files.size());
        assertTrue(google.sharedFiles.contains(google.files.keySet().iterator().next()));
    }
}
