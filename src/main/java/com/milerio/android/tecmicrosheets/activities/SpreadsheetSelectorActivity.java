/*
 * Runs a small state machine held in SheetsAuthViewModel.scopesStatus: a sign-in moves it to
 * SIGNED_IN, requestScopes to REQUESTING_SCOPES, the accounts callback into loadSpreadsheets and
 * LOADING_DATA, and failures to an error state with a described message. Callbacks from
 * DriveService and the sign-in fragment arrive on this activity and update that state through
 * setState or setErrorState. Two SpreadsheetsStateObserver instances watch scopesStatus and
 * signInStatus; signInStatus carries no data and is set to null only to make its observer run. A
 * RESULT_OK from the child screen becomes this activity's result.
 */
package com.milerio.android.tecmicrosheets.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import holder.ActivityHolder;

import com.milerio.android.bluescanner.office.R;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import androidx.fragment.app.FragmentManager;
import util.StringUtils;

import app.logging.Logger;

import app.futures.DispatchRunnable;

import androidx.appcompat.app.AlertDialog;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.concurrent.Future;

import cloudsync.AuthResult;

import cloudsync.AccountsResultCallback;
import cloudsync.AsyncUtils;
import cloudsync.DriveService;
import cloudsync.SheetsDriveProvider;
import cloudsync.SignInCallback;
import cloudsync.SignInFragment;
import cloudsync.SpreadsheetListCallable;

import app.scan.datawedge.ExceptionUtils;


import app.prefs.ItemClickDispatcher;

import observers.SpreadsheetsStateObserver;

import app.sheets.SheetsLoadState;
import app.sheets.SheetsAuthViewModel;

import app.scan4.Dispatcher;

import billing.client.ResponseHelper;

/**
 * Lets the user sign in, grant DriveService.SHEETS_SCOPES and pick a spreadsheet. This activity receives
 * the sign-in and accounts callbacks itself.
 */
public class SpreadsheetSelectorActivity extends AppCompatActivity implements SignInCallback, AccountsResultCallback {
    public static final Logger LOG = SheetsDriveProvider.LOG;
    /**
     * Launcher for a child screen; only a RESULT_OK result is passed on, after which this screen
     * finishes.
     */
    public ActivityResultLauncher<Intent> activityLauncher;
    public DriveService app;
    public Button createButton;
    public TextView errorText;
    public ListView listView;
    /**
     * Dispatcher built around this activity in onCreate and handed to DriveService.authorize.
     */
    public Dispatcher pickerHelper;
    public ProgressBar progressBar;
    public ScrollView scrollView;
    public SignInFragment signInFragment;
    public SheetsAuthViewModel viewModel;

    /**
     * Accepts only REQUESTING_SCOPES or LOADING_DATA, so a list load follows a scope request or
     * another load and never starts from SIGNED_IN or an error state; i goes only into the
     * ResponseHelper that receives the outcome.
     */
    public final void loadSpreadsheets(int i) {
        SheetsLoadState state = getState();
        if (state == SheetsLoadState.REQUESTING_SCOPES || state == SheetsLoadState.LOADING_DATA) {
            setState(SheetsLoadState.LOADING_DATA);
            SignInFragment signInFragment2 = this.signInFragment;
            if (signInFragment2 != null) {
                // Sign-in controls are disabled while the list loads; the fragment is null when
                // SHOW_SIGN_IN_FRAGMENT was not set.
                signInFragment2.controlsEnabled = false;
                signInFragment2.updateUi();
            }
            String ownerId;
            String query;
            // With the writable filter on, only files the account can write to are listed.
            if (this.viewModel.visible && !TextUtils.isEmpty(ownerId = (String) this.app.state.account)) {
                // For an account x the query is 'x' in writers and trashed=false, which also
                // leaves out trashed files; a null query is passed when the filter is off or the
                // account is empty.
                query = StringUtils.concat("'", ownerId, "' in writers and trashed=false");
            } else {
                query = null;
            }
            SheetsDriveProvider sheetsProvider = this.app.provider;
            SpreadsheetListCallable spreadsheetListCallable = new SpreadsheetListCallable(sheetsProvider, query);
            // The list query runs on the provider's executor; the AsyncUtils task is handed its
            // future and a ResponseHelper built from i and this activity.
            Future submit = sheetsProvider.executor.submit(spreadsheetListCallable);
            ResponseHelper responseHelper = new ResponseHelper(i, 6, this);
            AsyncUtils.ensureExecutor();
            AsyncUtils.ensureMainHandler();
            AsyncUtils.executor.submit(new DispatchRunnable(8, submit, responseHelper));
        }
    }

    /**
     * Creates scopesStatus on first use with ERR_NOT_SIGNED_IN, so the state is never read from a
     * missing LiveData.
     */
    public final SheetsLoadState getState() {
        SheetsAuthViewModel sheetsAuthViewModel = this.viewModel;
        if (sheetsAuthViewModel.scopesStatus == null) {
            sheetsAuthViewModel.scopesStatus = new MutableLiveData<>(SheetsLoadState.ERR_NOT_SIGNED_IN);
        }
        return (SheetsLoadState) sheetsAuthViewModel.scopesStatus.getValue();
    }

    /**
     * Only SIGNED_IN or READY start authorization. The state becomes REQUESTING_SCOPES before
     * authorize is called, so a second call, for example from onResume right after
     * onSignInSuccess, finds a state it does not accept and does not authorize twice; the same
     * state is what lets loadSpreadsheets run when onAccountsLoaded follows.
     */
    public final void requestScopes() {
        SheetsLoadState state = getState();
        if (state == SheetsLoadState.SIGNED_IN || state == SheetsLoadState.READY) {
            setState(SheetsLoadState.REQUESTING_SCOPES);
            this.app.authorize(DriveService.SHEETS_SCOPES, this.pickerHelper, this);
        }
    }

    /**
     * The message is stored before setValue because LiveData notifies active observers inside
     * setValue, so the observer already finds it; setState, by contrast, clears the message.
     */
    public final void setErrorState(SheetsLoadState sheetsLoadState, Throwable th) {
        this.viewModel.errorMessage = ExceptionUtils.describe(th);
        SheetsAuthViewModel sheetsAuthViewModel = this.viewModel;
        if (sheetsAuthViewModel.scopesStatus == null) {
            sheetsAuthViewModel.scopesStatus = new MutableLiveData<>(SheetsLoadState.ERR_NOT_SIGNED_IN);
        }
        sheetsAuthViewModel.scopesStatus.setValue(sheetsLoadState);
    }

    public final void showErrorDialog(int i, Object... objArr) {
        new AlertDialog.Builder(this).setMessage(getString(i, objArr)).setPositiveButton(R.string.commons_button_ok, null).show();
    }

    public final void showToast(int i, Object... objArr) {
        Toast.makeText(this, getString(i, objArr), Toast.LENGTH_LONG).show();
    }

    /** A new spreadsheet was created: the list is loaded again. */
    public final void onSpreadsheetCreated() {
        // Forcing LOADING_DATA first lets loadSpreadsheets through from any state; from READY, for
        // example, its guard would otherwise skip the reload.
        setState(SheetsLoadState.LOADING_DATA);
        loadSpreadsheets(1);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.app = DriveService.instance;
        this.pickerHelper = new Dispatcher(this);
        this.viewModel = new ViewModelProvider(this).get(SheetsAuthViewModel.class);
        // loading marks that the extras and initial state were already applied to this view model,
        // so recreation keeps the state reached. SHOW_SIGN_IN_FRAGMENT goes to finished (default
        // false), SHOW_SHEET_SELECTION to enabled (default true) and FILE_FILTER_WRITABLE to
        // visible (default true).
        if (!this.viewModel.loading) {
            if (getIntent() != null) {
                SheetsAuthViewModel sheetsAuthViewModel = this.viewModel;
                Intent intent = getIntent();
                sheetsAuthViewModel.finished = intent.getBooleanExtra("SHOW_SIGN_IN_FRAGMENT", false);
                sheetsAuthViewModel.enabled = intent.getBooleanExtra("SHOW_SHEET_SELECTION", true);
                sheetsAuthViewModel.visible = intent.getBooleanExtra("FILE_FILTER_WRITABLE", true);
            }
            if (this.app.state.isSignedIn()) {
                SheetsAuthViewModel sheetsAuthViewModel = this.viewModel;
                SheetsLoadState initialState = SheetsLoadState.SIGNED_IN;
                if (sheetsAuthViewModel.scopesStatus == null) {
                    sheetsAuthViewModel.scopesStatus = new MutableLiveData<>(SheetsLoadState.ERR_NOT_SIGNED_IN);
                }
                sheetsAuthViewModel.scopesStatus.setValue(initialState);
            } else {
                SheetsAuthViewModel sheetsAuthViewModel = this.viewModel;
                SheetsLoadState initialState = SheetsLoadState.ERR_NOT_SIGNED_IN;
                if (sheetsAuthViewModel.scopesStatus == null) {
                    sheetsAuthViewModel.scopesStatus = new MutableLiveData<>(initialState);
                }
                sheetsAuthViewModel.scopesStatus.setValue(initialState);
            }
            this.viewModel.loading = true;
        }
        SheetsAuthViewModel sheetsAuthViewModel = this.viewModel;
        SpreadsheetsStateObserver spreadsheetsStateObserver = new SpreadsheetsStateObserver(this, 0);
        if (sheetsAuthViewModel.signInStatus == null) {
            sheetsAuthViewModel.signInStatus = new MutableLiveData<>(null);
        }
        sheetsAuthViewModel.signInStatus.observe(this, spreadsheetsStateObserver);
        SpreadsheetsStateObserver spreadsheetsStateObserver2 = new SpreadsheetsStateObserver(this, 1);
        if (sheetsAuthViewModel.scopesStatus == null) {
            sheetsAuthViewModel.scopesStatus = new MutableLiveData<>(SheetsLoadState.ERR_NOT_SIGNED_IN);
        }
        sheetsAuthViewModel.scopesStatus.observe(this, spreadsheetsStateObserver2);
        setContentView(R.layout.activity_spreadsheet_selector);
        // After recreation the fragment manager may already hold a sign-in fragment in the frame,
        // so it is looked up first and a new one is added only if none is found or it is detached,
        // which avoids two fragments in one frame.
        if (this.viewModel.finished) {
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            this.signInFragment = (SignInFragment) supportFragmentManager.findFragmentById(R.id.microsheets_activity_spreadsheets_frameSignIn);
            SignInFragment signInFragment2 = this.signInFragment;
            if (signInFragment2 == null || signInFragment2.isDetached()) {
                // Adds a new sign-in fragment to its frame.
                this.signInFragment = new SignInFragment();
                supportFragmentManager.beginTransaction().add(R.id.microsheets_activity_spreadsheets_frameSignIn, this.signInFragment, null).commit();
            }
        }
        this.progressBar = (ProgressBar) findViewById(R.id.microsheets_activity_spreadsheets_pbSpreadsheets);
        this.createButton = (Button) findViewById(R.id.microsheets_activity_spreadsheets_btCreate);
        this.listView = (ListView) findViewById(R.id.microsheets_activity_spreadsheets_lvSpreadsheets);
        this.scrollView = (ScrollView) findViewById(R.id.microsheets_activity_spreadsheets_svBody);
        this.errorText = (TextView) findViewById(R.id.microsheets_activity_spreadsheets_tvError);
        this.createButton.setOnClickListener(new ActivityHolder(6, this));
        this.listView.setOnItemClickListener(new ItemClickDispatcher(2, this));
        // The sheet picked in the sheet selector is the result of this screen too.
        this.activityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == RESULT_OK) {
                setResult(RESULT_OK, result.getData());
                finish();
            }
        });
    }

    @Override
    public final void onResume() {
        super.onResume();
        SheetsLoadState state = getState();
        if (state == SheetsLoadState.SIGNED_IN) {
            requestScopes();
        } else if (state.ordinal() <= SheetsLoadState.ERR_SIGN_OUT_FAILED.ordinal()) {
            SheetsAuthViewModel sheetsAuthViewModel = this.viewModel;
            if (sheetsAuthViewModel.signInStatus == null) {
                sheetsAuthViewModel.signInStatus = new MutableLiveData<>(null);
            }
            sheetsAuthViewModel.signInStatus.setValue(null);
        }
    }

    public final void setState(SheetsLoadState sheetsLoadState) {
        SheetsAuthViewModel sheetsAuthViewModel = this.viewModel;
        sheetsAuthViewModel.errorMessage = null;
        if (sheetsAuthViewModel.scopesStatus == null) {
            sheetsAuthViewModel.scopesStatus = new MutableLiveData<>(SheetsLoadState.ERR_NOT_SIGNED_IN);
        }
        sheetsAuthViewModel.scopesStatus.setValue(sheetsLoadState);
    }

    @Override
    public final void onAccountsLoaded(ArrayList arrayList) {
        loadSpreadsheets(1);
    }

    @Override
    public final void onError(Exception exc) {
        // Any error reported here is recorded as ERR_UNAUTHORIZED_SCOPES with the exception's
        // description.
        setErrorState(SheetsLoadState.ERR_UNAUTHORIZED_SCOPES, exc);
    }

    @Override
    public final void onSignInFailed(AuthResult authFailure) {
        // The failure is kept as the error message, then the null signInStatus update makes its
        // observer run again.
        setErrorState(SheetsLoadState.ERR_NOT_SIGNED_IN, authFailure);
        SheetsAuthViewModel sheetsAuthViewModel = this.viewModel;
        if (sheetsAuthViewModel.signInStatus == null) {
            sheetsAuthViewModel.signInStatus = new MutableLiveData<>(null);
        }
        sheetsAuthViewModel.signInStatus.setValue(null);
    }

    @Override
    public final void onSignInStarted() {
    }

    @Override
    public final void onSignInSuccess(String str) {
        // Sign-in chains straight into the scope request, since requestScopes accepts the
        // SIGNED_IN set just before.
        setState(SheetsLoadState.SIGNED_IN);
        requestScopes();
    }

    @Override
    public final void onSignOutFailed(AuthResult authResult) {
        // Same pattern as onSignInFailed, with ERR_SIGN_OUT_FAILED.
        setErrorState(SheetsLoadState.ERR_SIGN_OUT_FAILED, authResult);
        SheetsAuthViewModel sheetsAuthViewModel = this.viewModel;
        if (sheetsAuthViewModel.signInStatus == null) {
            sheetsAuthViewModel.signInStatus = new MutableLiveData<>(null);
        }
        sheetsAuthViewModel.signInStatus.setValue(null);
    }

    @Override
    public final void onSignOutStarted() {
    }

    @Override
    public final void onSignOutSuccess() {
        // setState clears any earlier error message, then the signInStatus observer is triggered.
        setState(SheetsLoadState.ERR_NOT_SIGNED_IN);
        SheetsAuthViewModel sheetsAuthViewModel = this.viewModel;
        if (sheetsAuthViewModel.signInStatus == null) {
            sheetsAuthViewModel.signInStatus = new MutableLiveData<>(null);
        }
        sheetsAuthViewModel.signInStatus.setValue(null);
    }
}
