/*
 * Shows the sheets of one spreadsheet, named by the SPREADSHEET_ID and SPREADSHEET_TITLE extras,
 * for a signed-in Drive account. State lives in a SheetsViewModel: scopesStatus holds a
 * SheetsLoadState and signInStatus is a trigger value, each watched by a SheetsStateObserver built
 * with this activity. onCreate sets the initial state once per view model, onResume reacts to the
 * current state, and loadSheets moves it to LOADING_DATA and fetches the spreadsheet in the
 * background. Each access here creates scopesStatus lazily with ERR_NOT_SIGNED_IN, so it is never
 * read as null.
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

import app.logging.Logger;

import app.futures.DispatchRunnable;

import androidx.appcompat.app.AlertDialog;
import android.widget.Toast;

import java.util.concurrent.Future;

import cloudsync.AsyncUtils;
import cloudsync.DriveService;
import cloudsync.SheetsDriveProvider;
import cloudsync.SpreadsheetCallable;

import app.prefs.ItemClickDispatcher;

import observers.SheetsStateObserver;

import app.sheets.SheetsLoadState;
import app.sheets.SheetsViewModel;

import billing.client.ResponseHelper;

public class SheetSelectorActivity extends AppCompatActivity {
    public static final Logger LOG = SheetsDriveProvider.LOG;
    public DriveService app;
    public ScrollView bodyScroll;
    public Button createButton;
    public TextView errorText;
    public ProgressBar progressBar;
    public String spreadsheetId;
    public String spreadsheetTitle;
    public ListView sheetsList;
    public SheetsViewModel viewModel;

    /**
     * Runs only from SIGNED_IN, READY or LOADING_DATA, so a call in an error or signed-out state
     * does nothing; i goes only into the ResponseHelper that receives the fetch's outcome.
     */
    public final void loadSheets(int i) {
        SheetsViewModel currentViewModel = this.viewModel;
        if (currentViewModel.scopesStatus == null) {
            currentViewModel.scopesStatus = new MutableLiveData<>(SheetsLoadState.ERR_NOT_SIGNED_IN);
        }
        SheetsLoadState sheetViewState = (SheetsLoadState) currentViewModel.scopesStatus.getValue();
        if (sheetViewState == SheetsLoadState.SIGNED_IN || sheetViewState == SheetsLoadState.READY || sheetViewState == SheetsLoadState.LOADING_DATA) {
            SheetsLoadState loadingState = SheetsLoadState.LOADING_DATA;
            SheetsViewModel sheetsViewModel = this.viewModel;
            // The view model's id is cleared, while this activity's own spreadsheetId field, set
            // from the intent, is the one passed to the fetch.
            sheetsViewModel.spreadsheetId = null;
            if (sheetsViewModel.scopesStatus == null) {
                sheetsViewModel.scopesStatus = new MutableLiveData<>(SheetsLoadState.ERR_NOT_SIGNED_IN);
            }
            sheetsViewModel.scopesStatus.setValue(loadingState);
            SheetsDriveProvider sheetsProvider = this.app.provider;
            String str = this.spreadsheetId;
            SpreadsheetCallable spreadsheetCallable = new SpreadsheetCallable(sheetsProvider, str, 0);
            // The SpreadsheetCallable runs on the provider's executor; a second task on the
            // AsyncUtils executor is then handed its future and the ResponseHelper, after
            // ensureExecutor and ensureMainHandler have set those shared objects up.
            Future future = sheetsProvider.executor.submit(spreadsheetCallable);
            ResponseHelper responseHelper = new ResponseHelper(i, 5, this);
            AsyncUtils.ensureExecutor();
            AsyncUtils.ensureMainHandler();
            AsyncUtils.executor.submit(new DispatchRunnable(8, future, responseHelper));
        }
    }

    /**
     * The message is string resource i formatted with objArr; the dialog has only an OK button
     * with no click action.
     */
    public final void showErrorDialog(int i, Object... objArr) {
        new AlertDialog.Builder(this).setMessage(getString(i, objArr)).setPositiveButton(R.string.commons_button_ok, null).show();
    }

    public final void showToast(int i, Object... objArr) {
        Toast.makeText(this, getString(i, objArr), Toast.LENGTH_LONG).show();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.app = DriveService.instance;
        Intent intent = getIntent();
        if (intent != null) {
            this.spreadsheetId = intent.getStringExtra("SPREADSHEET_ID");
            this.spreadsheetTitle = intent.getStringExtra("SPREADSHEET_TITLE");
        }
        // Without a signed-in account, a spreadsheet id and a title there is nothing to list, so
        // the screen closes before any view model or layout is set up.
        if (!this.app.state.isSignedIn() || TextUtils.isEmpty(this.spreadsheetId) || TextUtils.isEmpty(this.spreadsheetTitle)) {
            finish();
            return;
        }
        this.viewModel = new ViewModelProvider(this).get(SheetsViewModel.class);
        // The view model outlives recreation such as rotation, so this flag keeps the initial
        // state from being written again over a state already reached.
        if (!this.viewModel.scopesRequested) {
            DriveService driveService = this.app;
            if (driveService == null || !driveService.state.isSignedIn()) {
                SheetsViewModel initialViewModel = this.viewModel;
                SheetsLoadState initialState = SheetsLoadState.ERR_NOT_SIGNED_IN;
                if (initialViewModel.scopesStatus == null) {
                    initialViewModel.scopesStatus = new MutableLiveData<>(initialState);
                }
                initialViewModel.scopesStatus.setValue(initialState);
            } else {
                SheetsViewModel initialViewModel = this.viewModel;
                SheetsLoadState initialState = SheetsLoadState.SIGNED_IN;
                if (initialViewModel.scopesStatus == null) {
                    initialViewModel.scopesStatus = new MutableLiveData<>(SheetsLoadState.ERR_NOT_SIGNED_IN);
                }
                initialViewModel.scopesStatus.setValue(initialState);
            }
            this.viewModel.scopesRequested = true;
        }
        SheetsViewModel sheetsViewModel = this.viewModel;
        SheetsStateObserver sheetsStateObserver = new SheetsStateObserver(this, 0);
        if (sheetsViewModel.signInStatus == null) {
            sheetsViewModel.signInStatus = new MutableLiveData<>(null);
        }
        // Both observers are bound to this activity's lifecycle, so they only get values while it
        // is started and are removed when it is destroyed.
        sheetsViewModel.signInStatus.observe(this, sheetsStateObserver);
        SheetsStateObserver sheetsStateObserver2 = new SheetsStateObserver(this, 1);
        if (sheetsViewModel.scopesStatus == null) {
            sheetsViewModel.scopesStatus = new MutableLiveData<>(SheetsLoadState.ERR_NOT_SIGNED_IN);
        }
        sheetsViewModel.scopesStatus.observe(this, sheetsStateObserver2);
        setContentView(R.layout.activity_sheet_selector);
        this.progressBar = (ProgressBar) findViewById(R.id.microsheets_activity_sheets_pbSheets);
        this.sheetsList = (ListView) findViewById(R.id.microsheets_activity_sheets_lvSheets);
        this.createButton = (Button) findViewById(R.id.microsheets_activity_sheets_btCreate);
        this.bodyScroll = (ScrollView) findViewById(R.id.microsheets_activity_sheets_svBody);
        this.errorText = (TextView) findViewById(R.id.microsheets_activity_sheets_tvError);
        this.createButton.setOnClickListener(new ActivityHolder(5, this));
        this.sheetsList.setOnItemClickListener(new ItemClickDispatcher(1, this));
    }

    @Override
    public final void onResume() {
        super.onResume();
        SheetsViewModel currentViewModel = this.viewModel;
        if (currentViewModel.scopesStatus == null) {
            currentViewModel.scopesStatus = new MutableLiveData<>(SheetsLoadState.ERR_NOT_SIGNED_IN);
        }
        SheetsLoadState sheetViewState = (SheetsLoadState) currentViewModel.scopesStatus.getValue();
        // SIGNED_IN starts a load; READY and LOADING_DATA fall through every branch, so coming
        // back to a screen with data or with a load in progress does not fetch again.
        if (sheetViewState == SheetsLoadState.SIGNED_IN) {
            SheetsViewModel sheetsViewModel = this.viewModel;
            if (sheetsViewModel.scopesStatus == null) {
                sheetsViewModel.scopesStatus = new MutableLiveData<>(SheetsLoadState.ERR_NOT_SIGNED_IN);
            }
            SheetsLoadState state = (SheetsLoadState) sheetsViewModel.scopesStatus.getValue();
            if (state == SheetsLoadState.SIGNED_IN || state == SheetsLoadState.READY) {
                loadSheets(1);
            }
        } else if (sheetViewState == SheetsLoadState.ERR_LOAD_FAILED) {
            SheetsViewModel sheetsViewModel = this.viewModel;
            if (sheetsViewModel.signInStatus == null) {
                sheetsViewModel.signInStatus = new MutableLiveData<>(null);
            }
            sheetsViewModel.signInStatus.setValue(null);
        } else if (sheetViewState == SheetsLoadState.ERR_NOT_SIGNED_IN || sheetViewState == SheetsLoadState.ERR_UNAUTHORIZED_SCOPES) {
            finish();
        }
    }
}
