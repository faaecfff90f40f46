/*
 * Drives a step-by-step check of runtime requirements: Bluetooth enabled, a set of runtime
 * permissions granted, and the GPS provider on, each required only when its flag is set in the
 * launching intent or in the restored state. onResume calls checkRequirements unless a request is
 * already pending. That method starts at most one system request at a time, and the callbacks
 * (onActivityResult for Bluetooth, onRequestPermissionsResult for permissions) clear
 * permissionRequested and run the check again. A refusal shows a toast, finishes and opens the
 * home screen; once nothing is missing the activity finishes itself.
 */
package com.milerio.android.permission.UNUSED;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.k_2;

import com.milerio.android.bluescanner.office.R;
import com.milerio.android.bluescanner.office.R.ViewIds;

import java.util.ArrayList;

import permission.PermissionState;

import prompts.PasswordPrompt;

import util.ExternalLinks;
import util.GpsCancelListener;

@Deprecated
public class PermissionActivity extends Activity {
    /**
     * Intent extra keys are built from this class and a suffix, while onSaveInstanceState uses the
     * plain strings "PERMISSIONS", "BLUETOOTH" and "GPS", so saved state and intent extras use
     * different keys.
     */
    public static final String PERMISSIONS = ExternalLinks.classKey(PermissionActivity.class, "PERMISSIONS");
    public static final String bluetoothExtra = ExternalLinks.classKey(PermissionActivity.class, "BLUETOOTH");
    public static final String gpsExtra = ExternalLinks.classKey(PermissionActivity.class, "GPS");
    /**
     * Set in onCreate and only used in onResume to post work onto the UI thread.
     */
    public TextView dummyView;
    /**
     * Holds the requested permissions and the Bluetooth and GPS flags; filled in onCreate and
     * written out in onSaveInstanceState.
     */
    public final PermissionState state = new PermissionState();
    /**
     * True while a Bluetooth or permission request is outstanding, so that the onResume after the
     * system dialog does not start the same request again.
     */
    public boolean permissionRequested = false;
    /**
     * Null until a GPS dialog is shown; onResume acts on it only when it is non-null and GPS has
     * since been turned on.
     */
    public AlertDialog gpsDialog = null;

    /* Asks in turn for Bluetooth, missing permissions and GPS; finishes once nothing is missing. */
    public final void checkRequirements() {
        boolean bluetoothMissing;
        PermissionState permissionState = this.state;
        // Bluetooth counts as missing only when it is required and the adapter is either absent or
        // off.
        if (permissionState.bluetooth) {
            BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
            boolean bluetoothEnabled = defaultAdapter != null && defaultAdapter.isEnabled();
            bluetoothMissing = !bluetoothEnabled;
        } else {
            bluetoothMissing = false;
        }

        int missingCount;
        boolean done;
        if (bluetoothMissing) {
            this.permissionRequested = true;
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            boolean hasAdapter = adapter != null;
            if (hasAdapter && !adapter.isEnabled()) {
                // Request code 1 is the only one onActivityResult handles.
                startActivityForResult(new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"), 1);
            }
            // With no adapter, Bluetooth can never be enabled, so 0 is handled at once as a
            // refusal, which finishes the activity.
            if (!hasAdapter) {
                handleBluetoothResult(0);
            }
            // done stays false here, so the activity stays open until the Bluetooth result
            // arrives.
            missingCount = 0;
            done = false;
        } else {
            int sdkInt = Build.VERSION.SDK_INT;
            // Runtime permissions exist only from API 23; below that nothing is requested and done
            // is true.
            if (sdkInt >= 23) {
                ArrayList<String> missingPermissions = new ArrayList<>();
                if (sdkInt >= 23) {
                    for (String permission : permissionState.permissions) {
                        // 0 is PackageManager.PERMISSION_GRANTED. Example: with three permissions,
                        // one of them granted, missingCount becomes 2 and both are requested in
                        // one call.
                        if (checkSelfPermission(permission) != 0) {
                            missingPermissions.add(permission);
                        }
                    }
                }
                missingCount = missingPermissions.size();
                if (missingCount > 0) {
                    this.permissionRequested = true;
                    // Request code 2 is the one whose grant results onRequestPermissionsResult
                    // checks one by one.
                    requestPermissions(missingPermissions.toArray(new String[missingCount]), 2);
                    done = false;
                } else {
                    done = true;
                }
            } else {
                missingCount = 0;
                done = true;
            }
        }
        boolean finishNow = false;
        // GPS is asked for only when neither Bluetooth nor a permission was just requested; the
        // activity finishes only if GPS is not needed or already on.
        if (!bluetoothMissing && missingCount == 0 && permissionState.gps && !((LocationManager) getSystemService("location")).isProviderEnabled("gps")) {
            String message = getString(R.string.commons_permission_msg_confirm_activate_gps);
            String cancelMessage = getString(R.string.commons_permission_msg_GpsNotActivated);
            // If GPS was turned on between the two checks, the dialog reference is cleared
            // instead, and finishNow stays false until the next check.
            if (!((LocationManager) getSystemService("location")).isProviderEnabled("gps")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                if (message == null) {
                    message = getString(R.string.commons_message_device_util_confirm_enable_gps);
                }
                // OK is handled by a PasswordPrompt built with 1 and this activity, Cancel by a
                // GpsCancelListener that carries the text for GPS not being activated.
                this.gpsDialog = builder.setMessage(message).setPositiveButton(android.R.string.ok, new PasswordPrompt(1, this)).setNegativeButton(android.R.string.cancel, new GpsCancelListener(this, cancelMessage)).create();
                this.gpsDialog.show();
            } else {
                this.gpsDialog = null;
            }
        } else {
            // Reached when GPS is not needed, is already on, or a request was just started; in the
            // last case done is false and the activity stays.
            finishNow = done;
        }
        if (finishNow) {
            finish();
        }
    }

    /**
     * -1 (Activity.RESULT_OK) runs the whole check again so that permissions and GPS follow. Any
     * other code, including the 0 passed when there is no adapter, shows a long toast, finishes
     * and opens the home screen.
     */
    public final void handleBluetoothResult(int i) {
        // Cleared first so that the rerun of checkRequirements, or the next onResume, may start a
        // new request.
        this.permissionRequested = false;
        if (i != -1) {
            Toast.makeText(this, getString(R.string.commons_permission_msg_BluetoothNotActivated), 1).show();
            finish();
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.HOME");
            intent.setFlags(67108864);
            startActivity(intent);
            return;
        }
        checkRequirements();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1, the Bluetooth enable request, is handled here; other codes go to
        // the superclass.
        switch (requestCode) {
            case 1:
                handleBluetoothResult(resultCode);
                return;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                return;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commons_permission);
        PermissionState permissionState = this.state;
        // After recreation, saved state takes precedence over the intent. The list is cleared
        // before filling so entries are not duplicated; a missing list leaves it empty, and
        // missing flags read as false.
        if (savedInstanceState != null) {
            permissionState.permissions.clear();
            ArrayList<String> stringArrayList = savedInstanceState.getStringArrayList("PERMISSIONS");
            if (stringArrayList != null) {
                permissionState.permissions.addAll(stringArrayList);
            }
            permissionState.bluetooth = savedInstanceState.getBoolean("BLUETOOTH");
            permissionState.gps = savedInstanceState.getBoolean("GPS");
        } else {
            Intent intent = getIntent();
            permissionState.permissions.clear();
            ArrayList<String> stringArrayListExtra = intent.getStringArrayListExtra(PERMISSIONS);
            if (stringArrayListExtra != null) {
                permissionState.permissions.addAll(stringArrayListExtra);
            }
            permissionState.bluetooth = intent.getBooleanExtra(bluetoothExtra, false);
            permissionState.gps = intent.getBooleanExtra(gpsExtra, false);
        }
        this.dummyView = (TextView) findViewById(ViewIds.permission_tvDummy);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty permissions or results array leaves allGranted false and is treated as a
        // refusal.
        boolean allGranted = false;
        if (permissions.length > 0 && grantResults.length > 0) {
            switch (requestCode) {
                case 2:
                    // Every result must be 0 (granted), and the first non-zero one ends the loop.
                    // Example: {0, -1} stops at index 1 and refuses, while {0, 0} runs past the
                    // end and sets allGranted. Non-empty results for any other request code count
                    // as granted.
                    int length = grantResults.length;
                    int i = 0;
                    while (true) {
                        if (i >= length) {
                            allGranted = true;
                            break;
                        } else if (grantResults[i] != 0) {
                            break;
                        } else {
                            i++;
                        }
                    }
                    break;
                default:
                    allGranted = true;
            }
        }
        // Cleared before either branch so that checkRequirements can go on to the next step, such
        // as GPS.
        this.permissionRequested = false;
        if (allGranted) {
            checkRequirements();
            return;
        }
        Toast.makeText(this, getString(R.string.commons_permission_msg_PermissionsNotAccepted), 1).show();
        finish();
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.HOME");
        intent.setFlags(67108864);
        startActivity(intent);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // When a GPS dialog was shown and GPS is now on, a k_2 built with 14 and this activity is
        // posted to the dummy view's queue, so it runs after onResume returns.
        if (!(this.gpsDialog == null || !((LocationManager) getSystemService("location")).isProviderEnabled("gps"))) {
            this.dummyView.post(new k_2(14, this));
        }
        // Each resume runs the check again, which is how the flow moves on after returning from a
        // dialog; a pending request blocks this.
        if (!this.permissionRequested) {
            checkRequirements();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        PermissionState permissionState = this.state;
        // These plain keys are the ones read back in onCreate's restore branch, not the
        // class-based intent extra keys.
        bundle.putStringArrayList("PERMISSIONS", permissionState.permissions);
        bundle.putBoolean("BLUETOOTH", permissionState.bluetooth);
        bundle.putBoolean("GPS", permissionState.gps);
    }
}
