package com.milerio.android.bluescanner.wizard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.milerio.android.activity.PageFragmentActivity;
import com.milerio.android.bluescanner.office.R;
import com.milerio.android.bluescanner.office.connections.ConnectionManager;
import com.milerio.android.bluescanner.office.connections.SheetConnection;
import com.milerio.android.bluescanner.office.connections.SheetConnectionManager;
import com.milerio.android.tecmicrosheets.activities.SpreadsheetSelectorActivity;

import java.util.ArrayList;

import app.cf.CounterPair;
import app.cf.PageFragment;
import app.cf.PageLocator;
import app.cf.PageTransitionMode;
import app.config.AppConfiguration;
import app.config.ScannerPreferences;
import app.hardware.ScanCallback;
import app.hardware.ScanController;
import app.hardware.ScanResult;
import app.logging.Logger;
import app.logging.LoggerProvider;
import app.prefs.PreferenceStore;
import app.scan3.ScanException;
import app.wizard.ConnectionFragment;
import app.wizard.ConnectionType;
import app.wizard.EnterCodeFragment;
import app.wizard.PairAddinFragment;
import app.wizard.PairPresenter;
import app.wizard.SetupTypeSwitchMap;
import app.wizard.WizardCustomTargetFragment;
import app.wizard.WizardEntry;
import app.wizard.WizardFragmentHost;
import app.wizard.WizardGoogleSheetsFragment;
import app.wizard.WizardListener;
import app.wizard.WizardSaveFragment;
import app.wizard.WizardScanDestinationFragment;
import app.wizard.WizardSettingsFragment;
import app.wizard.WizardSslFragment;
import app.wizard.WizardState;
import app.wizard.WizardTargetsFragment;
import cloudsync.AccountsResultCallback;
import cloudsync.AuthResult;
import cloudsync.SignInCallback;
import datasource.DatasourceType;
import datasource.NetworkDatasource;
import device.DeviceSettings;
import transfer.TransferState;

/**
 * The setup wizard: the user picks a target (stand-alone, an Office or Google add-in, Google
 * Sheets, ...) and is led through its pages; the collected {@link WizardState} is applied when
 * the wizard finishes. Opened at app start and from the connections screen.
 */
public class WizardActivity extends PageFragmentActivity
        implements WizardFragmentHost, WizardListener, ScanCallback, AccountsResultCallback, SignInCallback {

    public static final Logger LOG = LoggerProvider.getLogger("TEC-IT Wizard");

    /** Extra: the {@link WizardEntry} the wizard was opened from. */
    public static final String EXTRA_CALLING_CONTEXT = "EXTRA_CALLING_CONTEXT";

    public static final PageLocator PAGE_TARGETS = new PageLocator("PAGE_TARGETS", WizardTargetsFragment::new);
    public static final PageLocator PAGE_SCAN_DESTINATION = new PageLocator("PAGE_SCAN_DESTINATION", WizardScanDestinationFragment::new);
    public static final PageLocator PAGE_CONNECTION = new PageLocator("PAGE_CONNECTION", ConnectionFragment::new);
    public static final PageLocator PAGE_SETTINGS = new PageLocator("PAGE_SETTINGS", WizardSettingsFragment::new);
    public static final PageLocator PAGE_SSL = new PageLocator("PAGE_SSL", WizardSslFragment::new);
    public static final PageLocator PAGE_SAVE = new PageLocator("PAGE_SAVE", WizardSaveFragment::new);
    public static final PageLocator PAGE_PAIR_ADDIN = new PageLocator("PAGE_PAIR_ADDIN", PairAddinFragment::new);
    public static final PageLocator PAGE_PAIR_ADDIN_ENTER_CODE = new PageLocator("PAGE_PAIR_ADDIN_ENTER_CODE", EnterCodeFragment::new);
    public static final PageLocator PAGE_TARGET_GOOGLE_SHEETS = new PageLocator("PAGE_TARGET_GOOGLE_SHEETS", WizardGoogleSheetsFragment::new);
    public static final PageLocator PAGE_TARGET_CUSTOM = new PageLocator("PAGE_TARGET_CUSTOM", WizardCustomTargetFragment::new);

    public static final CounterPair pageConfig = new CounterPair(R.id.activity_wizard__fragmentContainer, PageTransitionMode.REPLACE,
            new PageLocator[]{PAGE_TARGETS, PAGE_SCAN_DESTINATION, PAGE_CONNECTION, PAGE_SETTINGS, PAGE_SSL, PAGE_SAVE,
                    PAGE_PAIR_ADDIN, PAGE_PAIR_ADDIN_ENTER_CODE, PAGE_TARGET_GOOGLE_SHEETS, PAGE_TARGET_CUSTOM});

    public WizardState state;
    public WizardEntry callingContext = WizardEntry.AppStart;
    public PairPresenter presenter;
    /** Scans the pairing code from a QR code. */
    public ScanController authHelper;
    /** Picks the spreadsheet and sheet of a new Google Sheets connection. */
    public ActivityResultLauncher<Intent> accessRequestLauncher;

    public static void startWizard(Activity activity, Bundle extras) {
        Intent intent = new Intent(activity, WizardActivity.class);
        intent.putExtras(extras);
        activity.startActivity(intent);
    }

    @Override
    public final CounterPair createPageState() {
        return pageConfig;
    }

    @Override
    public final PageLocator getDefaultPage() {
        return PAGE_TARGETS;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Object entry = getIntent().getSerializableExtra(EXTRA_CALLING_CONTEXT);
        if (entry instanceof WizardEntry) {
            callingContext = (WizardEntry) entry;
        }
        // The connection pages read the stored connection; a first start has none yet.
        AppConfiguration.getInstance().createSession().initialize();
        state = savedInstanceState != null ? savedInstanceState.getParcelable("FIELD_STATE") : null;
        if (state == null) {
            state = new WizardState(this);
        }
        accessRequestLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> onConnectionCreated(result.getResultCode(), result.getData()));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard);
        presenter = new PairPresenter(this, this, state);
        authHelper = new ScanController(this, this, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("FIELD_STATE", state);
        super.onSaveInstanceState(outState);
    }

    public final void showPage(PageLocator page) {
        navigateTo(page, true, null);
    }

    /** Sends the pairing request for the code the user entered or scanned. */
    public final void pairAddin(String code) {
        state.pairCode = code;
        presenter.sendPairRequest(code);
    }

    /**
     * A finished pairing without error completes the wizard; otherwise the current page shows
     * the error message of the state.
     */
    public final void onPairStateChanged(TransferState status) {
        LOG.info("onPairStateChanged(): %s", status);
        if (status == TransferState.FINISHED && TextUtils.isEmpty(state.errorMessage)) {
            state.connectionType = ConnectionType.OFFICE_ADDIN;
            applySettingsAndFinish();
            return;
        }
        PageFragment page = findCurrentFragment();
        if (page != null) {
            page.onBackPressed();
        }
    }

    /** The Sheets scopes were granted: the user picks the spreadsheet and sheet next. */
    @Override
    public final void onAccountsLoaded(ArrayList granted) {
        Intent intent = new Intent(this, SpreadsheetSelectorActivity.class);
        intent.putExtra("SHOW_SIGN_IN_FRAGMENT", false);
        intent.putExtra("SHOW_SHEET_SELECTION", true);
        intent.putExtra("FILE_FILTER_WRITABLE", true);
        accessRequestLauncher.launch(intent);
    }

    // The Google Sheets page hosts the sign-in: each outcome refreshes the page (its Next button).
    @Override
    public final void onSignInStarted() {
    }

    @Override
    public final void onSignInSuccess(String accountName) {
        refreshCurrentPage();
    }

    @Override
    public final void onSignInFailed(AuthResult error) {
        refreshCurrentPage();
    }

    @Override
    public final void onSignOutStarted() {
    }

    @Override
    public final void onSignOutSuccess() {
        refreshCurrentPage();
    }

    @Override
    public final void onSignOutFailed(AuthResult status) {
        refreshCurrentPage();
    }

    private void refreshCurrentPage() {
        PageFragment page = findCurrentFragment();
        if (page != null) {
            page.onBackPressed();
        }
    }

    @Override
    public final void onError(Exception e) {
        LOG.warn("Google access not granted: %s", e.getMessage());
    }

    /**
     * The picked sheet replaces the sheet connection there was, and the wizard is complete.
     */
    public final void onConnectionCreated(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        SheetConnection connection = new SheetConnection(data.getStringExtra("SPREADSHEET_ID"), data.getStringExtra("SPREADSHEET_TITLE"),
                data.getIntExtra("SHEET_ID", 0), data.getStringExtra("SHEET_TITLE"), null,
                data.getStringExtra("SPREADSHEET_INFO_LOCALE"), data.getStringExtra("SPREADSHEET_INFO_TIMEZONE"));
        SheetConnectionManager sheetsManager = ConnectionManager.getInstance().sheetsManager;
        synchronized (sheetsManager) {
            sheetsManager.connections.clear();
            sheetsManager.connections.add(connection);
            sheetsManager.notifyListChanged(true);
        }
        applySettingsAndFinish();
    }

    /**
     * Stores what the wizard collected: whether scans go to a connection, the network
     * connection of the stand-alone target and, from the save page ("always") or the skip button (asks
     * again), whether the wizard is shown again at start.
     */
    public final void applySettingsAndFinish() {
        AppConfiguration config = AppConfiguration.getInstance();
        PreferenceStore prefs = config.prefs;
        boolean useConnection = true;
        switch (SetupTypeSwitchMap.$SwitchMap$app$wizard$SetupType[state.target.ordinal()]) {
            case 1:
                // stand-alone: local scans, or to a PC through the connection picked
                useConnection = state.hostType == app.wizard.HostType.PC && state.connectionType != ConnectionType.NONE;
                if (useConnection) {
                    saveDeviceSettings(prefs);
                }
                break;
            case 3:
                // custom target: nothing to set up here
                useConnection = false;
                break;
            default:
                break;
        }
        prefs.putBoolean(useConnection, ScannerPreferences.USE_CONNECTION);
        // after a pairing or a picked sheet the connection lists decide it (ConnectionManager.refreshState)
        if (state.connectionType != ConnectionType.OFFICE_ADDIN && state.target != app.wizard.TargetType.GOOGLE_SHEETS_DRIVE) {
            prefs.putBoolean(!state.skipVerify, ScannerPreferences.ASK_FOR_SETTINGS);
        }
        setResult(Activity.RESULT_OK);
        finish();
    }

    /** The device settings of the Bluetooth, TCP or WebSocket connection to the PC. */
    public final void saveDeviceSettings(PreferenceStore prefs) {
        // the first radio button (server) sets localFlag; the second (client) asks for the PC address
        boolean client = !state.localFlag;
        DatasourceType type;
        switch (state.connectionType) {
            case TCP:
                type = client ? DatasourceType.TCP_CLIENT : DatasourceType.TCP_SERVER;
                break;
            case WEB_SOCKETS:
                type = client ? DatasourceType.WEBSOCKET_CLIENT : DatasourceType.WEBSOCKET_SERVER;
                break;
            default:
                type = DatasourceType.BLUETOOTH_SERVER;
                break;
        }
        DeviceSettings settings = new DeviceSettings(type);
        if (settings.dataSource instanceof NetworkDatasource) {
            ((NetworkDatasource) settings.dataSource).address = state.hostName;
            ((NetworkDatasource) settings.dataSource).port = state.tcpPort;
        } else if (settings.dataSource instanceof datasource.PortDatasource) {
            ((datasource.PortDatasource) settings.dataSource).port = state.tcpPort;
        }
        session.HostConfig host = new session.HostConfig(prefs);
        host.settings = settings;
        // the SSL page's choices, on the data source types that carry SSL settings
        ssl.SslSettings ssl = host.getSslSettings();
        if (ssl != null) {
            ssl.enabled = state.useSsl;
            ssl.keystoreEnabled = state.useSsl && state.secure && !TextUtils.isEmpty(state.keystoreLocation);
            ssl.keystoreFile = state.keystoreLocation;
        }
        // stored as device 0, where the send loop and the relay-server page read the connection
        host.applySettings(settings);
    }

    // The pairing code read from a QR code
    @Override
    public final void showResult(ScanResult result) {
        String code = null;
        if (result.data != null && result.data.data != null && result.data.data.length > 0
                && result.data.data[0].results != null && result.data.data[0].results.length > 0) {
            code = result.data.data[0].results[0].value;
        }
        if (!TextUtils.isEmpty(code)) {
            pairAddin(code.trim());
        }
    }

    @Override
    public final void onResult(ScanResult result) {
    }

    @Override
    public final void onError(ScanException error) {
        LOG.warn("Scanning the pairing code failed");
    }
}
