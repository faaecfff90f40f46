/*
 * Lets the user sign in to a Google account through a hosted SignInFragment and then grant the
 * scopes for two features, the Sheets connection and the image upload, showing for each whether
 * and when they were granted. A permission request records its feature in the ResultHolder view
 * model's pendingFeature. The result comes back through onAccountsLoaded or onError, which clear
 * that field, store the grant in GoogleScopeSettings and call refreshStatus. The view model also
 * keeps the running Drive task and its state across recreation. Access follows the lock
 * configuration: launch and onCreate apply the same rule, and a password prompt must succeed
 * before the Drive check starts.
 */
package com.milerio.android.bluescanner.office.accounts;

import app.config.AppConfiguration;
import app.config.GoogleScopeSettings;
import app.config.LockConfig;
import app.dialog.PasswordConfigDialog;
import app.dialog.PasswordResult;
import app.dialog.PasswordResultListener;
import app.adapter.TaskAdapter;
import app.adapters.DelegatingAdapter;
import app.scan4.Dispatcher;
import app.util.HtmlFormatter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import com.milerio.android.bluescanner.office.R;
import com.milerio.android.bluescanner.office.connections.ConnectionManager;
import com.milerio.android.bluescanner.office.connections.ConnectionsActivity;
import com.milerio.android.bluescanner.preferences.activity.PreferencesActivity;

import androidx.fragment.app.FragmentManager;

import cloudsync.AuthResult;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;

import observer.LiveDataObserver;

import stdio.GoogleDriveUploader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.Locale;
import java.util.concurrent.Future;

import cloudsync.AccountsResultCallback;
import cloudsync.AsyncUtils;
import cloudsync.DriveFileCallable;
import cloudsync.DriveService;
import cloudsync.SheetsDriveProvider;
import cloudsync.PermissionState;
import cloudsync.SignInCallback;
import cloudsync.SignInFragment;

import ui.dialog.BaseDialog;
import ui.dialog.ConfirmDialogListener;
import ui.dialog.DialogClickListener;

import signin.DialogButton;
import signin.DialogMessageType;
import signin.PermissionDialogFragment;
import signin.ResultHolder;
import signin.SignInClickListener;
import signin.SignInError;
import signin.SignInFeature;

/**
 * {@link Activity} to sign in to cloud accounts.<br/>
 * Hosts the Google sign-in and the buttons to grant the permissions of the Google features.
 */
public class SignInActivity extends AppCompatActivity
    implements SignInCallback, AccountsResultCallback, DialogClickListener, ConfirmDialogListener, PasswordResultListener {

    public static final int INITIAL_VALUE = 0;

    /**
     * Shared DriveService instance; its state tells whether an account is signed in, and its
     * provider runs the Drive tasks.
     */
    public DriveService googleService;
    /**
     * Passed along with every permission request made from this screen.
     */
    public Dispatcher googleApiHelper;
    /**
     * Per-account scope grants and their timestamps; a null grant means not yet known.
     */
    public GoogleScopeSettings accountState;

    /**
     * Views of the Google Sheets connection.
     */
    public LinearLayout sheetsLayout;
    public TextView sheetsDescription;
    public TextView sheetsStatus;

    /**
     * Starts the {@link SignInActivity}, asking for the password first if the connections are locked.
     *
     * @param caller
     *            the activity calling {@link SignInActivity}
     */
    public static void launch(Activity caller) {
        // The simple class name lets onCreate repeat the lock check without a reference to the
        // caller.
        Intent intent = new Intent(caller, SignInActivity.class);
        intent.putExtra("calling_activity", caller.getClass().getSimpleName());
        LockConfig config = AppConfiguration.getInstance().lockConfig;

        // By Java precedence this reads as ConnectionsActivity, or PreferencesActivity while
        // settings are locked, and either opens the screen directly. Otherwise a connections lock
        // routes the intent through the password dialog, and with no lock it starts directly.
        if (caller instanceof ConnectionsActivity || caller instanceof PreferencesActivity && config.isSettingsLocked()) {
            caller.startActivity(intent);
        } else if (config.isConnectionsLocked()) {
            PasswordConfigDialog.showStartIntent(caller, intent);
        } else {
            caller.startActivity(intent);
        }
    }

    /**
     * Views of the Google image upload.
     */
    public LinearLayout uploadLayout;
    public TextView uploadDescription;
    public TextView uploadStatus;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        googleService = DriveService.instance;
        googleApiHelper = new Dispatcher(this);
        accountState = AppConfiguration.getInstance().googleScopes;

        // The ViewModelProvider instance outlives rotation, so taskState is created only on the
        // first creation, and the running task and pending feature survive recreation.
        viewModel = new ViewModelProvider(this).get(ResultHolder.class);
        LiveDataObserver observer = new LiveDataObserver(18, this);
        if (viewModel.taskState == null) {
            viewModel.taskState = new MutableLiveData(SignInError.STOPPED);
        }
        // With the activity as lifecycle owner, updates stop once it is destroyed.
        viewModel.taskState.observe(this, observer);

        setContentView(R.layout.activity_signin);

        FragmentManager fragmentManager = getSupportFragmentManager();
        SignInFragment signInFragment = (SignInFragment) fragmentManager.findFragmentById(R.id.activity_signin_frameGoogle);
        // After recreation the fragment manager restores the earlier SignInFragment. A new one is
        // added only when none is attached or the found one is being removed, which avoids two
        // sign-in fragments in the same frame.
        if (signInFragment == null || signInFragment.isRemoving()) {

            signInFragment = new SignInFragment();
            fragmentManager.beginTransaction().add(R.id.activity_signin_frameGoogle, signInFragment, null).commit();
        }

        sheetsLayout = findViewById(R.id.activity_signin_layGoogleSheets);
        sheetsDescription = findViewById(R.id.activity_signin_GoogleSheets_tvDecription);
        sheetsStatus = findViewById(R.id.activity_signin_GoogleSheets_tvStatus);
        findViewById(R.id.activity_signin_btGoogleSheets).setOnClickListener(new SignInClickListener(this, 0));

        uploadLayout = findViewById(R.id.activity_signin_layGoogleUpload);
        uploadDescription = findViewById(R.id.activity_signin_GoogleUpload_tvDescription);
        uploadStatus = findViewById(R.id.activity_signin_GoogleUpload_tvStatus);
        findViewById(R.id.activity_signin_btGoogleUpload).setOnClickListener(new SignInClickListener(this, 1));

        // restore status of connections (e.g after rotation)
        refreshStatus();

        // Only a fresh start checks access; on recreation neither the password is asked again nor
        // the Drive check restarted.
        if (savedInstanceState == null) {
            // started activity
            String startedFromActivity = getIntent().getStringExtra("calling_activity");

            // access to this activity allowed if started from ConnectionsActivity or if activity is not locked
            LockConfig lockConfig = AppConfiguration.getInstance().lockConfig;
            // This is the same rule as launch, using the stored caller name. Example: started from
            // PreferencesActivity with settings locked, access is allowed even if connections are
            // locked too.
            if ("ConnectionsActivity".equals(startedFromActivity)
                    || "PreferencesActivity".equals(startedFromActivity) && lockConfig.isSettingsLocked()
                    || !lockConfig.isConnectionsLocked()) {
                // The Drive check runs only for a signed-in account; otherwise refreshStatus has
                // already hidden both feature layouts.
                if (googleService.state.isSignedIn()) {
                    startBackgroundTask();
                }
            } else {
                // ask for the password
                PasswordConfigDialog.showPrompt(this, null);
            }
        }
    }

    @Override
    public final void finish() {
        // if this is the last activity of the task
        if (isTaskRoot()) {
            // start application
            Intent intent = getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName());
            if (intent != null) {
                getApplicationContext().startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
        super.finish();
    }

    @Override
    public final void onDialogClick(BaseDialog dialog, DialogInterface i, int button) {
        if (dialog instanceof PermissionDialogFragment) {
            PermissionDialogFragment permissionDialog = (PermissionDialogFragment) dialog;
            Bundle arguments = permissionDialog.getArguments();
            // The dialog's arguments hold its message and feature as enum ordinals. Only the
            // positive button of a partial-grant dialog acts, and it re-requests the scopes of
            // that same feature.
            DialogMessageType message = DialogMessageType.values()[arguments.getInt("ARG_MESSAGE")];

            if (message == DialogMessageType.PERMISSIONS_PARTIALLY_GRANTED && button == DialogInterface.BUTTON_POSITIVE) {
                int featureIndex = arguments.getInt("ARG_FEATURE");
                SignInFeature feature;
                // An ordinal of -1 stands for no feature, and null matches neither branch below,
                // so nothing is requested.
                if (featureIndex != -1) {
                    feature = SignInFeature.values()[featureIndex];
                } else {
                    feature = null;
                }

                if (feature == SignInFeature.SHEET_CONNECTION) {
                    googleService.requestPermissions(DriveService.SHEETS_SCOPES, googleApiHelper, this);
                } else if (feature == SignInFeature.IMAGE_UPLOAD) {
                    googleService.requestPermissions(GoogleDriveUploader.SCOPES, googleApiHelper, this);
                }
            }
        }
    }

    /**
     * Updates various status variables and layouts to reflect Google connection status.
     */
    public final void refreshStatus() {

        // Boolean.TRUE.equals treats both null and FALSE as not granted, which shows the
        // action-required hint with an empty status.
        if (Boolean.TRUE.equals(accountState.sheetScopesGranted)) {
            sheetsDescription.setText(R.string.activity_signin_googleDriveConnection_description);
            // The stored value is passed as a Long, so it is formatted as milliseconds since the
            // epoch, in the default time zone; the fixed Locale.US keeps the output independent of
            // the device language.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            dateFormat.setCalendar(Calendar.getInstance());
            sheetsStatus.setText(getString(R.string.activity_signin_info_permissions_granted,
                    dateFormat.format(Long.valueOf(accountState.sheetScopesTimestamp))));
            sheetsStatus.setTextColor(getResources().getColor(R.color.connection_status_ready));
        } else {
            sheetsDescription.setText(HtmlFormatter.fromHtml(
                    getString(R.string.activity_signin_hint_actionRequired) + " "
                            + getString(R.string.activity_signin_googleDriveConnection_description)));
            sheetsStatus.setText("");
        }

        if (Boolean.TRUE.equals(accountState.uploadScopesGranted)) {
            uploadDescription.setText(R.string.activity_signin_googleImageUpload_description);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            dateFormat.setCalendar(Calendar.getInstance());
            uploadStatus.setText(getString(R.string.activity_signin_info_permissions_granted,
                    dateFormat.format(Long.valueOf(accountState.uploadScopesTimestamp))));
            uploadStatus.setTextColor(getResources().getColor(R.color.connection_status_ready));
        } else {
            uploadDescription.setText(HtmlFormatter.fromHtml(
                    getString(R.string.activity_signin_hint_actionRequired) + " "
                            + getString(R.string.activity_signin_googleImageUpload_description)));
            uploadStatus.setText("");

        }

        // show the feature buttons only if signed in
        boolean signedIn = googleService.state.isSignedIn();

        // When signed out, both feature layouts are hidden even if grants are still stored.
        if (sheetsLayout != null) {
            sheetsLayout.setVisibility(signedIn ? View.VISIBLE : View.GONE);
        }

        if (uploadLayout != null) {
            uploadLayout.setVisibility(signedIn ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Starts the background task that checks the access to Google Drive.
     */
    public final void startBackgroundTask() {
        // The Future is stored in the view model so it survives recreation, and AsyncUtils
        // receives it with a 15000 timeout and an adapter that reports back to this activity.
        SheetsDriveProvider taskRunner = googleService.provider;
        DriveFileCallable callable = new DriveFileCallable(taskRunner, 1);
        Future googleTask = taskRunner.executor.submit(callable);
        viewModel.runningTask = googleTask;
        viewModel.setTaskState(SignInError.GOOGLE_ACCESS_TASK_STARTED);
        AsyncUtils.submitWithTimeout(15000L, googleTask, new DelegatingAdapter(this));
    }

    @Override
    public final void onSignInStarted() {
        // nothing to do here
    }

    @Override
    public final void onSignInSuccess(String accountName) {
        // the sheets/upload permissions are tied to a certain account -> reset them when it changes
        if (!TextUtils.equals(accountName, accountState.accountName)) {
            accountState.accountName = accountName;
            accountState.store.putString(accountName, "GOOGLE_ACCOUNT_NAME");
            accountState.setSheetScopesGranted(null);
            accountState.setUploadScopesGranted(null);
        }
        // The sheets manager re-reads its states after every sign-in or sign-out outcome, success
        // or failure.
        ConnectionManager.getInstance().sheetsManager.refreshStates();
        refreshStatus();
    }

    /**
     * Clears the cached image upload folder id and updates the status after signing out.
     */
    @Override
    public final void onSignOutSuccess() {
        GoogleDriveUploader.setUploadFolderId(null);
        ConnectionManager.getInstance().sheetsManager.refreshStates();
        refreshStatus();
    }

    @Override
    public final void onSignOutFailed(AuthResult authResult) {
        ConnectionManager.getInstance().sheetsManager.refreshStates();
    }

    @Override
    public final void onSignInFailed(AuthResult authFailure) {
        ConnectionManager.getInstance().sheetsManager.refreshStates();
    }

    @Override
    public final void onSignOutStarted() {
        // nothing to do here
    }

    /**
     * Resets the permission state of the feature being requested if the user has to sign in again.
     */
    @Override
    public final void onError(Exception expected) {

        // Only a SIGN_IN_REQUIRED ApiException is handled; any other exception leaves
        // pendingFeature set and the status unchanged.
        if (expected instanceof ApiException && ((ApiException) expected).getStatusCode() == CommonStatusCodes.SIGN_IN_REQUIRED) {
            SignInFeature feature = viewModel.pendingFeature;
            viewModel.pendingFeature = null;

            if (feature == SignInFeature.SHEET_CONNECTION) {
                // The feature is set to FALSE rather than null, recording an explicit refusal
                // instead of an unknown state.
                accountState.setSheetScopesGranted(Boolean.FALSE);
            } else if (feature == SignInFeature.IMAGE_UPLOAD) {
                accountState.setUploadScopesGranted(Boolean.FALSE);
            }
            refreshStatus();
        }
    }

    /*
     * Stores the result of a permission request. If the image upload was granted, the background task
     * looking up the Google Drive folder is started; otherwise a dialog shows the result.
     */
    @Override
    public final void onAccountsLoaded(ArrayList accounts) {
        SignInFeature feature = viewModel.pendingFeature;
        // Clearing before handling means a second result for the same request falls into the
        // no-active-feature return.
        viewModel.pendingFeature = null;
        boolean grantAccess = false;

        PermissionState grantState;
        if (feature == SignInFeature.SHEET_CONNECTION) {

            // PermissionState.resolve derives the state from the feature's required scopes and the
            // returned accounts; only GRANTED is stored as true.
            grantState = PermissionState.resolve(DriveService.SHEETS_SCOPES, accounts);
            accountState.setSheetScopesGranted(grantState == PermissionState.GRANTED);

        } else if (feature == SignInFeature.IMAGE_UPLOAD) {

            grantState = PermissionState.resolve(GoogleDriveUploader.SCOPES, accounts);
            accountState.setUploadScopesGranted(grantState == PermissionState.GRANTED);
            // Only a granted upload leads on to the folder lookup; a granted Sheets connection
            // ends in the confirmation dialog instead.
            grantAccess = grantState == PermissionState.GRANTED;

        } else {
            // no active feature
            return;
        }
        refreshStatus();

        if (grantAccess) {
            SheetsDriveProvider taskRunner = googleService.provider;
            // This mirrors startBackgroundTask but uses a different callable argument and the
            // GOOGLE_FOLDER_TASK_STARTED state, and it reports back through a TaskAdapter.
            DriveFileCallable callable = new DriveFileCallable(taskRunner, 0);
            Future googleTask = taskRunner.executor.submit(callable);
            viewModel.runningTask = googleTask;
            viewModel.setTaskState(SignInError.GOOGLE_FOLDER_TASK_STARTED);
            AsyncUtils.submitWithTimeout(15000L, googleTask, new TaskAdapter(9, this));

        } else {

            // show the result of the permission request

            DialogMessageType message;
            EnumSet<DialogButton> buttons;

            // Example: a GRANTED Sheets connection gives PERMISSIONS_GRANTED with OK only. Any
            // non-GRANTED state of either feature gives the partial message with OK and CANCEL,
            // and OK there re-requests the scopes through onDialogClick.
            if (grantState == PermissionState.GRANTED) {
                message = DialogMessageType.PERMISSIONS_GRANTED;
                buttons = EnumSet.of(DialogButton.OK);

            } else {
                message = DialogMessageType.PERMISSIONS_PARTIALLY_GRANTED;
                buttons = EnumSet.of(DialogButton.OK, DialogButton.CANCEL);
            }

            PermissionDialogFragment dialogFragment = new PermissionDialogFragment(feature, message, buttons);
            dialogFragment.show(this);
        }
    }

    /**
     * Obtained from ViewModelProvider in onCreate before any callback reads it.
     */
    public ResultHolder viewModel;

    @Override
    public final void onResult(PasswordResult result, Bundle extraInfo) {

        // Any result other than a successful prompt closes the screen, because it cannot be used
        // without the password.
        switch (result) {
            case PASSWORD_PROMPT_SUCCESS: // password ok
                if (googleService.state.isSignedIn()) {
                    startBackgroundTask();
                }
                break;
            default:
                // the activity cannot be used without the password
                finish();
                break;
        }
    }
}
