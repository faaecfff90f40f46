/*
 * Connects the app to the DataWedge scanning service through broadcast intents: it checks that
 * DataWedge is installed, creates or inspects a profile for this app, and turns DataWedge
 * broadcasts into scan results and status handling. requestConfig sends GET_CONFIG, and onReceive
 * reads the reply. If the profile is missing, the app is not in its APP_LIST, or keystroke output
 * is on while createPending is set, createProfile sends SET_CONFIG. A successful SET_CONFIG reply
 * switches to the profile, queries it again without creating and registers notifications. Scan
 * data goes to scanners tagged with scanButton, and scanner status goes to handleScannerStatus,
 * which fires at most one pending soft trigger stored in callback.
 */
package com.milerio.android.bluescanner.scanner.zebra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.Toast;

import android.util.Pair;

import com.milerio.android.TApplication;
import com.milerio.android.bluescanner.office.R;

import app.hardware.HardwareScanners;
import app.hardware.ScanButton;
import app.hardware.ScannerType;

import app.logging.Logger;
import app.logging.LoggerProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import app.scan3.ScanResultType;
import app.scan3.ScanResultDataType;
import app.scan3.ScanResultData;
import app.scan3.ScanData;
import app.scan3.ScanResult;

import app.scan.datawedge.DataWedgeApi;

/**
 * Receives every DataWedge broadcast routed to it and holds the profile flags that the GET_CONFIG
 * and SET_CONFIG replies read and write between calls.
 */
public class ZebraScanner_DataWedge extends BroadcastReceiver {
    public static final Logger LOG = LoggerProvider.getLogger("TEC-IT ZebraScanner_DataWedge");
    public static ZebraScanner_DataWedge instance = null;
    public final Context appContext;

    /**
     * Sink for decoded scans; while it is null, scan data is logged but not delivered.
     */
    public HardwareScanners scanners = null;
    /** A soft trigger waiting for the scanner to be ready: this scanner and the button. */
    public Pair<ZebraScanner_DataWedge, ScanButton> callback = null;

    /**
     * Set once the first SCANNING or WAITING status arrives; nothing in this class sets it back to
     * false, so the pending-trigger branch of handleScannerStatus can run only before that.
     */
    public boolean triggered = false;
    /**
     * Button attached to every delivered result; a fired soft trigger replaces it, and a later
     * WAITING status puts it back to HardwareButton.
     */
    public ScanButton scanButton = ScanButton.HardwareButton;

    /**
     * Keeps only the application context, which every broadcast, Toast and package-name lookup
     * below uses.
     */
    public ZebraScanner_DataWedge(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Mirrors keystroke_output_enabled of the profile's KEYSTROKE plugin; requestConfig clears it
     * before each query.
     */
    public boolean keystrokeEnabled = true;
    /**
     * True when the last GET_CONFIG reply listed this package in APP_LIST; createProfile adds an
     * app entry only while it is false.
     */
    public boolean appListed = false;
    /**
     * True once a GET_CONFIG reply found the profile, which makes the SET_CONFIG success toast say
     * "updated" instead of "created".
     */
    public boolean profileUpdated = false;
    /**
     * Allows a single createProfile from the next GET_CONFIG reply; every branch clears it before
     * calling createProfile, so one request creates at most once.
     */
    public boolean createPending = false;

    /**
     * Probes the package manager for the DataWedge package: NameNotFoundException means it is not
     * installed, and a null context gives false after a warning.
     */
    public static boolean isAvailable(Context context) {
        final boolean dataWedgeFound;
        if (context != null) {
            PackageManager pm = context.getPackageManager();
            boolean app_installed = false;
            try {
                // The returned PackageInfo is discarded; only whether the lookup throws matters.
                pm.getPackageInfo("com.symbol.datawedge", PackageManager.GET_ACTIVITIES);
                app_installed = true;
            } catch (PackageManager.NameNotFoundException e) {
                app_installed = false;
            }
            dataWedgeFound = app_installed;
        } else {
            LOG.warn("isAvailable: given context is null!");
            dataWedgeFound = false;
        }
        return dataWedgeFound;
    }

    /** Turns the scanner input plugin of the active DataWedge profile on or off. */
    public final void setScannerEnabled(boolean enabled) {
        DataWedgeApi.sendAction(appContext, "com.symbol.datawedge.api.ACTION",
                "com.symbol.datawedge.api.SCANNER_INPUT_PLUGIN", enabled ? "ENABLE_PLUGIN" : "DISABLE_PLUGIN");
    }

    /**
     * Builds one SET_CONFIG command: BARCODE input on with automatic scanner selection, KEYSTROKE
     * output off, and INTENT output on with action "milerio.zebra.action", plus an APP_LIST entry
     * when needed. The reply comes back as RESULT_ACTION and is handled in onReceive.
     */
    public final void createProfile(Context context) {
        List<Bundle> appConfigs = new ArrayList<>();

        List<Bundle> pluginConfigs = new ArrayList<Bundle>();

        // Create and configure the BARCODE plugin
        Bundle bundle = new Bundle();
        bundle.putString("PLUGIN_NAME", "BARCODE");
        bundle.putString("RESET_CONFIG", "true");

        Bundle params = new Bundle();
        params.putString("scanner_selection", "auto");
        params.putString("scanner_input_enabled", "true");
        bundle.putBundle("PARAM_LIST", params);
        pluginConfigs.add(bundle);

        // Create and configure the KEYSTROKE plugin
        bundle = new Bundle();
        bundle.putString("PLUGIN_NAME", "KEYSTROKE");
        params = new Bundle();
        // Keystroke output stays off so scans arrive only as intents; onReceive treats an enabled
        // KEYSTROKE plugin as a reason to rebuild the profile.
        params.putString("keystroke_output_enabled", "false");
        bundle.putBundle("PARAM_LIST", params);
        pluginConfigs.add(bundle);

        bundle = new Bundle();

        // An entry is added when the last reply did not list this package, or when requestConfig
        // has reset appListed and no reply has come yet.
        if (!appListed) {
            bundle.putString("PACKAGE_NAME", appContext.getPackageName()); // Associate the profile
            // with this app
            bundle.putStringArray("ACTIVITY_LIST", new String[] {"*"});
            appConfigs.add(bundle);
        }

        // Configure the INTENT plugin for receiving barcode data in an intent.
        bundle = new Bundle();
        params = new Bundle();
        params.putString("intent_output_enabled", "true");
        params.putString("intent_action", "milerio.zebra.action");
        params.putString("intent_category", Intent.CATEGORY_DEFAULT);
        params.putInt("intent_delivery", 2);
        bundle.putString("PLUGIN_NAME", "INTENT");
        bundle.putString("RESET_CONFIG", "true");
        bundle.putBundle("PARAM_LIST", params);
        pluginConfigs.add(bundle);

        // With appListed true this array is empty, and an empty APP_LIST is sent.
        Bundle[] appConfigsArray = appConfigs.toArray(new Bundle[appConfigs.size()]);

        // Apply the configuration to the new profile
        bundle = new Bundle();
        // Set profile properties
        bundle.putString("PROFILE_NAME", "Scan-IT to Office");
        bundle.putString("PROFILE_ENABLED", "true");
        // CONFIG_MODE CREATE_IF_NOT_EXIST lets DataWedge create the named profile when it is
        // absent.
        bundle.putString("CONFIG_MODE", "CREATE_IF_NOT_EXIST");

        if (appConfigs != null) {
            bundle.putParcelableArray("APP_LIST", appConfigsArray);
        }
        // The cast holds because pluginConfigs was built as an ArrayList.
        bundle.putParcelableArrayList("PLUGIN_CONFIG", (ArrayList<? extends Parcelable>) pluginConfigs);
        DataWedgeApi.sendCommand("com.symbol.datawedge.api.SET_CONFIG", bundle, true, context);
    }

    /**
     * Before triggered is set, SCANNING or WAITING marks the scanner ready and fires the stored
     * soft trigger once. After that, WAITING restores the hardware button, so scans taken without
     * the soft trigger are labelled HardwareButton. Any other status is only logged.
     */
    public final void handleScannerStatus(String status) {
        if (!triggered) {
            switch (status) {
                case "SCANNING":
                case "WAITING":
                    triggered = true;
                    if (callback != null) {
                        // Apply the pending trigger once the scanner is ready
                        ZebraScanner_DataWedge receiver = callback.first;
                        // The button goes on the receiver held in the pair, which may be another
                        // instance, before the toggle, so the scan the toggle produces carries
                        // that button.
                        receiver.scanButton = callback.second;
                        DataWedgeApi.sendAction(receiver.appContext,
                                "com.symbol.datawedge.api.ACTION_SOFTSCANTRIGGER",
                                "com.symbol.datawedge.api.EXTRA_PARAMETER", "TOGGLE_SCANNING");
                        // Cleared so later status broadcasts cannot fire the same trigger again.
                        callback = null;
                    }
                    break;
            }
        } else {
            // Example: soft trigger fires, scan completes, then WAITING arrives, so scanButton
            // returns to HardwareButton.
            if (status.equals("WAITING")) {
                scanButton = ScanButton.HardwareButton;
            }
        }
        LOG.info("Scanner status is: " + status);
    }

    /**
     * Clears the three profile flags so they reflect only the coming reply, then asks for the
     * profile's APP_LIST and KEYSTROKE plugin. Passing true lets the GET_CONFIG branch of
     * onReceive create or rebuild the profile once.
     */
    public final void requestConfig(boolean createPendingProfile) {
        createPending = createPendingProfile;

        profileUpdated = false;
        appListed = false;
        keystrokeEnabled = false;

        //  Get Application list & Keystroke plugin only
        List<String> configKeys = Arrays.asList("APP_LIST");
        List<String> pluginKeys = Arrays.asList("KEYSTROKE");
        Bundle getConfigIntent = new Bundle();
        getConfigIntent.putString("PROFILE_NAME", "Scan-IT to Office");
        if (configKeys != null) {
            for (String data : configKeys) {
                // An empty value is enough; the presence of the key requests that section.
                getConfigIntent.putString(data, "");
            }
        }
        if (pluginKeys != null && !pluginKeys.isEmpty()) {
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("PLUGIN_NAME", new ArrayList<>(pluginKeys));
            getConfigIntent.putBundle("PLUGIN_CONFIG", bundle);
        }
        DataWedgeApi.sendCommand("com.symbol.datawedge.api.GET_CONFIG",
                getConfigIntent, false, appContext);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Set<String> bundleKeys;
        StringBuilder sResultInfo;
        String action = intent.getAction();
        Bundle extras = intent.getExtras();

        LOG.info("DataWedge Action: " + action);
        if (intent.hasExtra("com.symbol.datawedge.label_type")) {
            LOG.info("LabelType: " + intent.getStringExtra("com.symbol.datawedge.label_type"));
        }

        // 1. Received a scanner data
        if (intent.hasExtra("com.symbol.datawedge.data_string")) {
            String text = intent.getStringExtra("com.symbol.datawedge.data_string");
            LOG.info("ResultData: " + text);
            // The data type stays UNKNOWN; the label type is only logged above.
            ScanResultData result = new ScanResultData(ScanResultDataType.UNKNOWN, text);

            ScanData data = new ScanData(result);
            ScanResult scanResult = new ScanResult(ScanResultType.UNKNOWN, data);
            app.hardware.ScanResult sresult = app.hardware.ScanResult.create(ScannerType.HARDWARE,
                scanButton, scanResult);

            if (this.scanners != null) {
                this.scanners.deliverResult(sresult);
            }
        }
        // 2-1. Received DataWedge Result
        if (action.equals("com.symbol.datawedge.api.RESULT_ACTION")
            && intent.hasExtra("RESULT") && intent.hasExtra("COMMAND")) {
            // Get DataWedge command and its result
            String command = intent.getStringExtra("COMMAND");
            String result = intent.getStringExtra("RESULT");

            // Stays true for every command except SET_CONFIG, whose outcome gets its own toast
            // below.
            boolean checkResultFailure = true;

            if (intent.hasExtra("RESULT_INFO")) {
                Bundle info = intent.getBundleExtra("RESULT_INFO");
                // The empty default keeps the equals calls below working when no code is present.
                String resultCode = info.getString("RESULT_CODE", "");

                switch (command) {
                    case "com.symbol.datawedge.api.SET_CONFIG":
                        checkResultFailure = false;
                        if (result.equals("FAILURE")) {
                            if (resultCode.equals("APP_ALREADY_ASSOCIATED")) {
                                Toast.makeText(appContext, appContext.getString(R.string.bluescanner_zebra_datawedge_error_application_already_associated), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(appContext, appContext.getString(R.string.bluescanner_zebra_datawedge_error_creating_profile, resultCode), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            if (profileUpdated) {
                                Toast.makeText(appContext, appContext.getString(R.string.bluescanner_zebra_datawedge_success_profile_updated), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(appContext, appContext.getString(R.string.bluescanner_zebra_datawedge_success_profile_created), Toast.LENGTH_LONG).show();
                            }

                            // Switch to the created profile
                            DataWedgeApi.sendAction(appContext, "com.symbol.datawedge.api.ACTION", "com.symbol.datawedge.api.SWITCH_TO_PROFILE", "Scan-IT to Office");

                            // Read the created profile's setting
                            requestConfig(false);
                            DataWedgeApi.registerNotifications(appContext);
                        }
                        break;
                    default:
                        break;
                }
                // Flattens RESULT_INFO for the log: String values give one "key: value" line,
                // String[] values give one line per element, and other types are skipped; for
                // example RESULT_CODE "X" becomes "RESULT_CODE: X".
                bundleKeys = info.keySet();
                sResultInfo = new StringBuilder();

                for (String key : bundleKeys) {
                    Object value = info.get(key);
                    if (value instanceof String) {
                        sResultInfo.append(String.format("%s: %s\n", key, (String) value));
                    } else if (value instanceof String[]) {
                        String[] array = (String[]) value;
                        for (String v : array) {
                            sResultInfo.append(key + ": " + v + "\n");
                        }
                    }
                }
                LOG.info("Command: " + command + "\n" + "Result: " + result + "\n" + "Info: " + sResultInfo + "\n");
                // Result info of any other command is reported as an error
                if (checkResultFailure) {
                    // See error code
                    Toast.makeText(appContext, appContext.getString(R.string.bluescanner_zebra_datawedge_error_generic, command, resultCode), Toast.LENGTH_LONG).show();
                }
            }
        }

        // Only the first extra found in this chain is handled for a given intent.
        if (intent.hasExtra("com.symbol.datawedge.api.RESULT_GET_PROFILES_LIST")) {
            String profileList[] = intent.getStringArrayExtra("com.symbol.datawedge.api.RESULT_GET_PROFILES_LIST");
        } else if (intent.hasExtra("com.symbol.datawedge.api.RESULT_GET_VERSION_INFO")) {
            //  Get List of supported DataWedge version
            Bundle versionInfo = intent.getBundleExtra("com.symbol.datawedge.api.RESULT_GET_VERSION_INFO");
            String dataWedgeVersion = versionInfo.getString("DATAWEDGE");
            LOG.info("DataWedge Version: " + dataWedgeVersion);
        } else if (intent.hasExtra("com.symbol.datawedge.api.RESULT_GET_DATAWEDGE_STATUS")) {
            //  Handle get data wedge status
            String status = intent.getStringExtra("com.symbol.datawedge.api.RESULT_GET_DATAWEDGE_STATUS");
            LOG.info("DataWedge status is: " + status);
            status.equalsIgnoreCase("enabled");
        } else if (intent.hasExtra("com.symbol.datawedge.api.RESULT_SCANNER_STATUS")) {
            //  Handle get scanner status
            String status = intent.getStringExtra("com.symbol.datawedge.api.RESULT_SCANNER_STATUS");
            // Same handling as a SCANNER_STATUS notification below.
            handleScannerStatus(status);
        } else if (intent.hasExtra("com.symbol.datawedge.api.RESULT_GET_CONFIG")) {
            Bundle config = intent.getBundleExtra("com.symbol.datawedge.api.RESULT_GET_CONFIG");
            if (config != null) {
                // A missing RESULT_CODE defaults to empty, which counts as a found profile.
                final String resultInfo = config.getString("RESULT_CODE", "");
                // An absent profile is created only when requested, and nothing else in the reply
                // is read.
                if (resultInfo.equals("PROFILE_NOT_FOUND")) {
                    if (createPending) {
                        createPending = false;
                        createProfile(appContext);
                    }
                    return;
                }

                // A profile for our app exists
                profileUpdated = true;
                final ArrayList<Bundle> appInfo = config.getParcelableArrayList("APP_LIST");
                // Without APP_LIST the membership check is skipped and appListed stays false from
                // requestConfig.
                if (appInfo != null) {
                    appListed = false;
                    for (final Bundle bundle : appInfo) {
                        final String p = bundle.getString("PACKAGE_NAME");
                        final ArrayList<String> activities = bundle.getStringArrayList("ACTIVITY_LIST");

                        // Package names match case-insensitively; the first match ends the search.
                        if (p.equalsIgnoreCase(appContext.getPackageName())) {
                            appListed = true;
                            break;
                        }
                    }
                    // The app is not associated, so the profile is rebuilt when requested and the
                    // plugin list is not examined.
                    if (!appListed) // Our app was not found in the list of associated
                    { // apps
                        if (createPending) {
                            createPending = false;
                            createProfile(appContext);
                        }
                        return;
                    }
                }

                // Only the KEYSTROKE plugin is inspected; keystroke output switched on triggers a
                // rebuild that turns it off again.
                final ArrayList<Bundle> pluginInfo = config.getParcelableArrayList("PLUGIN_CONFIG");
                if (pluginInfo != null) {
                    for (final Bundle bundle : pluginInfo) {
                        final String pluginName = bundle.getString("PLUGIN_NAME");
                        if (pluginName != null) {
                            if (pluginName.equalsIgnoreCase("KEYSTROKE")) {
                                final Bundle params = bundle.getBundle("PARAM_LIST");
                                if (params != null) {
                                    keystrokeEnabled = params.getString("keystroke_output_enabled").equalsIgnoreCase("true");
                                    if (keystrokeEnabled) {
                                        if (createPending) {
                                            createPending = false;
                                            createProfile(appContext);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else if (action.equals("com.symbol.datawedge.api.NOTIFICATION_ACTION")
                && intent.hasExtra("com.symbol.datawedge.api.NOTIFICATION")) {
            // These arrive after registerNotifications from a successful SET_CONFIG.
            Bundle extra = intent.getBundleExtra("com.symbol.datawedge.api.NOTIFICATION");
            final String type = extra.getString("NOTIFICATION_TYPE");

            // A null or unlisted notification type is ignored.
            if (type != null) switch (type) {
                case "SCANNER_STATUS":
                    //  Handle get scanner status
                    String status = extra.getString("STATUS");
                    // Hands the status to handleScannerStatus, the same path as the
                    // RESULT_SCANNER_STATUS reply above.
                    handleScannerStatus(status);
                    break;
                case "PROFILE_SWITCH":
                    LOG.info("Scanner profile switch: ");
                    break;
                case "CONFIGURATION_UPDATE":
                    LOG.info("Scanner configuration update: ");
                    break;
            }
        }
    }
}
