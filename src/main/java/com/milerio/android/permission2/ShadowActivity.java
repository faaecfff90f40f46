package com.milerio.android.permission2;

import a.j.b.a_2;
import a.p.b.a0;
import a.p.b.l;
import a.p.b.m;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import shared.commons.android.permission.PermissionGroupLabels;
import shared.commons.android.permission.PermissionManager;
import shared.commons.android.permission.PermissionRequest;

import shared.commons.android.util.PermissionUtils;

import shared.commons.core.logging.Logger;

import com.milerio.android.bluescanner.office.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import k.a.a.b_2;
import k.a.a.c_2;
import k.a.a.d_2;
import k.a.a.h_2;
import k.a.a.i.e_2;

import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;

/**
 * The ShadowActivity is the central unit of the permission flow. It provides
 * an activity on top of the existing application that is responsible for
 *
 * - Showing rationales before permission requests.
 * - Requesting permission from the operating system.
 * - Handling permanent denials by the user.
 *
 */
public class ShadowActivity extends AppCompatActivity
        implements c_2, d_2 {

    public static final Logger LOG = PermissionManager.LOG;

    public PermissionManager permissionManager = null;

    public int requestIndex = 0;

    public List<String> grantedPermissions = new ArrayList<>();
    public List<String> deniedPermissions = new ArrayList<>();

    public boolean precedingRationale = false;

    public boolean rationaleDenied = false;

    public boolean allGranted = false;

    /**
     * Advances to the next request and posts its processing to the main
     * thread (which terminates, if there are no more requests pending).
     */
    public final void scheduleNextRequest() {
        // The index moves on before posting, and the runnable reads the field when it runs. A zero
        // delay still defers the next request until the current callback has returned.
        ++requestIndex;
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestPermissionAt(requestIndex);
            }
        }, 0);
    }

    /**
     * For the given request, checks whether a rationale is required. If so, the
     * rationale is shown before actually requesting the permissions. Finishes
     * the activity when no request is left.
     * @param requestIndex the index of the request to process.
     */
    public final void requestPermissionAt(int requestIndex) {
        List<PermissionRequest> requests = this.permissionManager.requests;
        // A missing list or an index past the end ends the flow, so an empty request list finishes
        // the activity at once. The manager is marked inactive before finish().
        if (requests == null || requestIndex >= requests.size()) {
            LOG.debug("ShadowActivity.finish()");
            this.permissionManager.setActive(false);
            finish();
            return;
        }

        PermissionRequest request = requests.get(requestIndex);
        boolean anyPermissionsGranted = false;
        // An OR over all permissions: a single granted permission is enough. An empty permission
        // array leaves this false.
        for (String permission : request.permissions)
            anyPermissionsGranted |= a_2.e(this, permission);

        // Rationale requested?
        this.precedingRationale = !anyPermissionsGranted
                && permissionManager.rationaleEnabled
                && permissionManager.dialogsEnabled;
        // Reset for every request so that flags from the previous request cannot steer this one.
        this.rationaleDenied = false;
        this.allGranted = false;

        // Show permission rationale dialog
        if (this.precedingRationale) {
            showRationaleDialog(request);
            // The system request is not made here. It waits for the outcome of the rationale
            // dialog.
            return;
        }

        // Request permissions.
        int shiftedRequestIndex = this.permissionManager.requestCodeOffset + this.requestIndex;
        e_2<? extends Activity> dialogHandler = e_2.c(this);
        String rationale = request.getRationale(this);
        String positiveButton = dialogHandler.b().getString(R.string.commons_button_ok);
        String negativeButton = dialogHandler.b().getString(R.string.commons_button_cancel);
        int rationaleTheme = PermissionUtils.isDarkTheme(this) ?
                R.style.commons_style_permissions_rationale_dialog :
                R.style.commons_style_permissions_rationale_dialog_light;
        // A copy is handed on so the request's own array is never passed out. Each later call gets
        // a fresh clone for the same reason.
        String[] perms = (String[]) request.permissions.clone();

        if (rationale == null) {
            rationale = dialogHandler.b().getString(R.string.rationale_ask);
        }
        if (positiveButton == null) {
            positiveButton = dialogHandler.b().getString(android.R.string.ok);
        }
        if (negativeButton == null) {
            negativeButton = dialogHandler.b().getString(android.R.string.cancel);
        }

        // When everything is already granted, no system request is made. The granted results are
        // built locally and dispatched with the same request code, and the next request follows.
        if (PermissionUtils.hasPermissions(dialogHandler.b(), (String[]) perms.clone())) {
            int[] grantedResults = new int[perms.length];
            // All permissions are already granted, so report them as granted.
            for (int index = 0; index < perms.length; index++) {
                grantedResults[index] = PackageManager.PERMISSION_GRANTED;
            }
            // The request code is the manager's offset plus the request index. For example, an
            // offset of 100 and index 2 give 102.
            PermissionUtils.dispatchPermissionsResult(shiftedRequestIndex, perms, grantedResults, dialogHandler.a_5);
            this.allGranted = true;
            scheduleNextRequest();
            return;
        }

        // Check if we need to show the rationale
        boolean showRationale = false;
        // One permission is enough to choose the rationale path, so the loop stops at the first
        // match.
        for (String currentPerm : perms) {
            if (dialogHandler.d(currentPerm)) {
                showRationale = true;
                break;
            }
        }

        if (showRationale) {
            dialogHandler.e(rationale, positiveButton, negativeButton, rationaleTheme, shiftedRequestIndex, (String[]) perms.clone());
        } else {
            dialogHandler.a(shiftedRequestIndex, (String[]) perms.clone());
        }
    }

    /**
     * Translates the internal permission string (for the current request) into a list of
     * user-friendly permission group names and shows a denial undo hint (via a system settings
     * start).
     * @param permissions list of Android permissions for the current request.
     */
    public final void showDenialUndoHint(List<String> permissions) {
        String denialUndoHint = getString(R.string.commons_permissions_denialUndoHint_title);
        StringBuilder messageBuilder = new StringBuilder();
        // A sorted set, so permissions with the same label appear once and in alphabetical order.
        TreeSet<String> permissionGroupLabels = new TreeSet<>();
        PackageManager packageManager = getApplicationContext().getPackageManager();
        for (String permission : permissions) {
            CharSequence label = null;
            String group;
            // Use the built-in mapping on API 29+, the package manager before.
            if (Build.VERSION.SDK_INT >= 29) {
                Map<String, String> permissionGroups = PermissionGroupLabels.PERMISSION_GROUPS;
                if (permissionGroups != null) {
                    group = permissionGroups.get(permission);
                } else {
                    group = null;
                }
            } else {
                try {
                    PermissionInfo permissionInfo = packageManager.getPermissionInfo(permission, 0);
                    String permissionGroup = permissionInfo.group;
                    // A group of "android.permission-group.UNDEFINED" is handled like having no
                    // group.
                    if (permissionGroup != null && !permissionGroup.equals("android.permission-group.UNDEFINED")) {
                        group = permissionInfo.group;
                    } else {
                        group = null;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    group = null;
                }
            }
            if (group != null) {
                try {
                    label = packageManager.getPermissionGroupInfo(group, 0).loadLabel(packageManager);
                } catch (PackageManager.NameNotFoundException e) {
                    // Without a group label, the last part of the permission name is shown.
                    label = permission.substring(permission.lastIndexOf('.') + 1);
                }
            } else {
                // Without a group, the last part of the permission name is shown.
                String[] parts = permission.split("\\.");
                // For example, "android.permission.CAMERA" is shown as "CAMERA".
                label = parts[parts.length - 1];
            }
            permissionGroupLabels.add(label.toString());
        }
        // Bullets are separated by newlines with none after the last one. A blank line then
        // separates the list from the hint message.
        boolean first = true;
        for (String permissionGroupLabel : permissionGroupLabels) {
            if (first) {
                first = false;
            } else {
                messageBuilder.append("\n");
            }
            messageBuilder.append("\u2022 ");
            messageBuilder.append(permissionGroupLabel);
        }
        String message = messageBuilder.append("\n")
                .append("\n")
                .append(getString(R.string.commons_permissions_denialUndoHint_message))
                .toString();

        String settingsText = getString(R.string.commons_button_settings);
        String cancelText = getString(R.string.commons_button_cancel);
        int theme = PermissionUtils.isDarkTheme(this) ?
                R.style.commons_style_permissions_denialUndoHint_dialog :
                R.style.commons_style_permissions_denialUndoHint_dialog_light;

        if (TextUtils.isEmpty(message)) {
            message = getString(R.string.rationale_ask_again);
        }
        String title = (TextUtils.isEmpty(denialUndoHint)) ? getString(R.string.title_settings_dialog) : denialUndoHint;
        settingsText = (TextUtils.isEmpty(settingsText)) ? getString(android.R.string.ok) : settingsText;
        cancelText = (TextUtils.isEmpty(cancelText)) ? getString(android.R.string.cancel) : cancelText;

        // 16061 is the request code that onActivityResult checks to advance after a cancel. Both
        // values must stay equal.
        b_2 dialogBuilder = new b_2(this, theme, message, title,
                settingsText, cancelText, 16061, 0 , null);

        final Object object = dialogBuilder.s;
        final Context context = dialogBuilder.t;
        final Intent intent = new Intent(context, AppSettingsDialogHolderActivity.class);
        // The whole dialog builder travels in the intent under "extra_app_settings".
        intent.putExtra("extra_app_settings", dialogBuilder);
        if (object instanceof Activity) {
            ((Activity) object).startActivityForResult(intent, dialogBuilder.q);
        } else if (object instanceof m) {
            ((m) object).startActivityForResult(intent, dialogBuilder.q);
        }
    }

    /**
     * Show the rationale for the given permission request.
     */
    @SuppressLint("RestrictedApi")
    public final void showRationaleDialog(PermissionRequest request) {
        LOG.debug("ShadowActivity.showRationaleDialog()");

        // Do not show the rationale dialog fragment a second time.
        a0 fragmentManager = N();
        // The tag used in this lookup must match the tag used when showing the fragment below.
        if (fragmentManager.I("RationaleDialogFragmentCompat") instanceof h_2) {
            LOG.debug("Found existing fragment, not showing rationale.");
            return;
        }

        // Show the rationale in the dialog fragment.
        String rationale = request.getRationale(this);
        String positiveButton = getString(R.string.commons_button_ok);
        String negativeButton = getString(R.string.commons_button_cancel);
        int rationaleTheme = PermissionUtils.isDarkTheme(this) ?
                R.style.commons_style_permissions_rationale_dialog :
                R.style.commons_style_permissions_rationale_dialog_light;
        // The request code is built the same way as in requestPermissionAt: offset plus the
        // current request index.
        l dialog = h_2.W0(rationale, positiveButton, negativeButton, rationaleTheme,
                permissionManager.requestCodeOffset + requestIndex, request.permissions);
        if (!fragmentManager.S()) {
            dialog.V0(fragmentManager, "RationaleDialogFragmentCompat");
        }
    }

    /**
     * Part of the easy permissions framework.
     *
     * @param requestCode the code of the current permission flow state.
     */
    @Override
    public void i(int requestCode) {
        LOG.debug("ShadowActivity.onRationaleAccepted()");
        precedingRationale = false;
    }

    /**
     * Part of the easy permissions framework.
     *
     * @param requestCode the code of the current permission flow state.
     */
    @Override
    public void l(int requestCode,
                  List<String> permissions) {
        LOG.debug("ShadowActivity.onPermissionsDenied(): %s",
                TextUtils.join(", ", permissions));
        // The list passed in replaces the field; it is not copied.
        deniedPermissions = permissions;

        // A rejected rationale ends this request without any further dialog.
        if (rationaleDenied) {
            LOG.debug("ShadowActivity.onRequestFinished() %d: rationale denied",
                    requestIndex);
            scheduleNextRequest();
        } else {
            e_2<? extends Activity> dialogHandler = e_2.c(this);
            boolean permissionPermanentlyDenied = false;
            // A single permission matching this test is enough to treat the denial as permanent.
            for (String permission : permissions) {
                if (!dialogHandler.d(permission)) {
                    permissionPermanentlyDenied  = true;
                    break;
                }
            }

            if (permissionPermanentlyDenied) {
                // With dialogs disabled, a permanent denial just moves on to the next request.
                if (permissionManager.dialogsEnabled) {
                    showDenialUndoHint(deniedPermissions);
                } else {
                    LOG.debug("ShadowActivity.onRequestFinished() %d: permissions permanently denied", requestIndex);
                    scheduleNextRequest();
                }
            } else {
                // Denied, but not permanently.
                if (permissionManager.requestState == PermissionManager.RequestState.RATIONALE) {
                    showRationaleDialog(permissionManager.requests.get(requestIndex));
                } else if (permissionManager.requestState == PermissionManager.RequestState.DENIAL_UNDO_HINT) {
                    showDenialUndoHint(deniedPermissions);
                } else {
                    LOG.debug("ShadowActivity.onRequestFinished() %d: permissions denied",
                            requestIndex);
                    scheduleNextRequest();
                }
            }
        }

        // Cleared after every path above, so the next denial is not treated as following a
        // rationale.
        precedingRationale = false;
    }

    /**
     * Handles the result of the app settings dialog shown as denial undo hint.
     * @param requestCode the request code.
     * @param resultCode the result code.
     * @param data further data
     */
    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LOG.debug("ShadowActivity.onActivityResult()");
        // Only a cancel of the undo-hint activity advances the flow here. Other results leave the
        // index where it is.
        if (requestCode == 16061 && resultCode == RESULT_CANCELED) {
            LOG.debug("ShadowActivity.onRequestFinished() %d: undo hint canceled", requestIndex);
            scheduleNextRequest();
        }
    }

    /**
     * Calls super() and starts the permission flow, unless a saved state
     * is restored.
     *
     * @param savedInstanceState the bundle for saved instance state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LOG.debug("ShadowActivity.onCreate()");

        Window window = getWindow();
        // The shadow window does not take touches, so they go to the windows behind it.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        permissionManager = PermissionManager.instance;
        // Marked active before the flow starts. requestPermissionAt may set it back to inactive
        // right away if there are no requests.
        permissionManager.setActive(true);

        // After recreation the flow is not restarted. Only its state is restored, using the same
        // keys written in onSaveInstanceState.
        if (savedInstanceState == null) {
            this.requestIndex = 0;
            requestPermissionAt(0);
        } else {
            this.requestIndex = savedInstanceState.getInt("current_request", 0);
            this.precedingRationale = savedInstanceState.getBoolean("preceding_rationale", false);
            this.rationaleDenied = savedInstanceState.getBoolean("rationale_denied", false);
            this.allGranted = savedInstanceState.getBoolean("all_granted", false);
        }
    }

    /**
     * Calls super() and deactivates the permission manager when finishing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LOG.debug("ShadowActivity.onDestroy() !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

        // Only a real finish deactivates the manager. A destroy for recreation leaves it active.
        if (isFinishing()) {
            this.permissionManager.setActive(false);
        }

        PermissionManager.LOG.debug("onShadowActivityDestroyed(): %s", String.valueOf(this.allGranted));
    }

    /**
     * Calls super ().
     *
     * @param intent the intent being received.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LOG.debug("ShadowActivity.onNewIntent()");
    }

    /**
     * Part of the easy permissions framework.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantedResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantedResults);
        LOG.debug("ShadowActivity.onRequestPermissionsResult()");
        // Both lists are reset before dispatch so results from an earlier request cannot affect
        // allGranted.
        grantedPermissions = new ArrayList<>();
        deniedPermissions = new ArrayList<>();
        PermissionUtils.dispatchPermissionsResult(requestCode, permissions, grantedResults, this);

        // True only when at least one permission was granted and none were denied. Otherwise
        // advancing is left to the denial handling, unless neither callback ran.
        this.allGranted = !grantedPermissions.isEmpty() && deniedPermissions.isEmpty();
        if (allGranted) {
            LOG.debug("ShadowActivity.onRequestFinished() %d: permissions granted", requestIndex);
            scheduleNextRequest();
        } else if (grantedPermissions.isEmpty() && deniedPermissions.isEmpty()) {
            scheduleNextRequest();
        }
    }

    /**
     * Saves permission flow variables.
     *
     * @param outState the bundle to used for saving.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Store the relevant data for later restoration.
        outState.putInt("current_request", requestIndex);
        outState.putBoolean("preceding_rationale", precedingRationale);
        outState.putBoolean("rationale_denied", rationaleDenied);
        outState.putBoolean("all_granted", allGranted);
    }

    /**
     * Part of the easy permissions framework.
     */
    @Override
    public void p(int requestCode,
                  List<String> permissions) {
        LOG.debug("ShadowActivity.onPermissionsGranted(): %s",
                TextUtils.join(", ", permissions));
        // The list passed in replaces the field; it is not copied.
        grantedPermissions = permissions;
    }

    /**
     * Part of the easy permissions framework.
     *
     * @param requestCode the code of the current permission flow state.
     */
    @Override
    public void u(int requestCode) {
        LOG.debug("ShadowActivity.onRationaleDenied()");
        // Read in l() to skip straight to the next request.
        rationaleDenied = true;
    }
}
