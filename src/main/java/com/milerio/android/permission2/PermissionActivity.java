/*
 * Works through a list of PermissionRequest objects from the intent one at a time, using
 * EasyPermissions for the system requests, rationale dialogs and the app-settings hint.
 * processRequest handles the request at an index. Its answer comes back through
 * onRequestPermissionsResult, the granted, denied and rationale callbacks, or onActivityResult.
 * The path that ends a request calls onPostRequestFinished, which advances currentRequest and
 * posts processRequest for the next index. currentRequest, precedingRationale, rationaleDenied and
 * allGranted are shared by these callbacks and saved across recreation. Past the last index,
 * allGranted is reported through the ResultProxyHolder proxy or as the activity result, and the
 * activity finishes.
 */
package com.milerio.android.permission2;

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
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.milerio.android.TApplication;
import com.milerio.android.bluescanner.office.R;

import app.logging.Logger;

import permissionsupport.DenialAction;
import permissionsupport.PermissionGroups;
import permissionsupport.PermissionLog;
import permissionsupport.PermissionRequest;
import permissionsupport.PermissionResultProxy;
import permissionsupport.ResultProxyHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.RationaleDialogFragmentCompat;
import pub.devrel.easypermissions.helper.PermissionHelper;

import app.util.HtmlFormatter;
import app.util.PermissionUtils;


public class PermissionActivity extends AppCompatActivity
        implements EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {

    // ---------------------------------------------------------------------------------------------
    // Class Variables
    // ---------------------------------------------------------------------------------------------

    public static final Logger LOG = PermissionLog.logger;

    // ---------------------------------------------------------------------------------------------
    // Instance Variables
    // ---------------------------------------------------------------------------------------------

    public ArrayList<PermissionRequest> requests;

    /**
     * Which request is currently being handled. Starts at 0 and gets incremented in
     * {@link #onPostRequestFinished()}. When it reaches the end of {@link #requests}, the
     * activity finishes.
     */
    public int currentRequest = 0;

    /**
     * Replaced on every permission result; EasyPermissions fills it through onPermissionsGranted
     * and onPermissionsDenied while onRequestPermissionsResult runs.
     */
    public ArrayList<String> granted = new ArrayList<>();
    public List<String> denied = new ArrayList<>();

    /**
     * True when processRequest showed the rationale before any system request, because none of the
     * request's permissions was held and the request has both showRationale and askAgain set.
     */
    public boolean precedingRationale = false;
    /**
     * Set by the rationale dialog's negative button and reset by processRequest for each request.
     */
    public boolean rationaleDenied = false;
    /**
     * Reset to false at the start of every request, so the final result reflects only the last
     * request processed; for example, with two requests where the first is granted and the second
     * denied, the caller gets a negative result.
     */
    public boolean allGranted = false;

    /**
     * Set from the intent. If it is true, then we received a PermissionResultProxy and have to return the result
     * through it.
     */
    public boolean useResultProxy;

    // ---------------------------------------------------------------------------------------------
    // Public Instance Methods
    // ---------------------------------------------------------------------------------------------

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        // get data from intent
        Intent intent = getIntent();
        if (intent != null) {
            // Without this extra, requests stays null and the activity finishes right away below.
            requests = intent.getParcelableArrayListExtra("EXTRA_REQUESTS");
            useResultProxy = intent.getBooleanExtra("EXTRA_USE_RESULT_PROXY", false);
        }

        super.onCreate(savedInstanceState);
        LOG.info("PermissionActivity.onCreate()");

        Window window = getWindow();
        // The activity's own window ignores touches and lets them pass to what lies behind it; the
        // dialogs shown later use windows of their own.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        // if any preconditions fail, close
        if (requests == null || requests.isEmpty()) {
            // Finishing without setResult leaves the caller with RESULT_CANCELED, and the result
            // proxy is never called.
            finish();
            return;
        }

        // if a request is already in progress, restore its state, otherwise start from scratch
        if (savedInstanceState == null) {
            currentRequest = 0;
            processRequest(0);
        } else {
            // On recreation nothing is requested again; the flow resumes when the pending
            // permission result, the restored rationale fragment or the settings result reaches
            // this new instance, while requests is read from the intent again above.
            currentRequest = savedInstanceState.getInt("current_request", 0);
            precedingRationale = savedInstanceState.getBoolean("preceding_rationale", false);
            rationaleDenied = savedInstanceState.getBoolean("rationale_denied", false);
            allGranted = savedInstanceState.getBoolean("all_granted", false);
        }
    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones onCreate restores.
        outState.putInt("current_request", currentRequest);
        outState.putBoolean("preceding_rationale", precedingRationale);
        outState.putBoolean("rationale_denied", rationaleDenied);
        outState.putBoolean("all_granted", allGranted);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        LOG.info("PermissionActivity.onDestroy() !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
    }

    @Override
    public final void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        LOG.info("PermissionActivity.onNewIntent()");
    }

    @Override
    public final void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LOG.info("PermissionActivity.onRequestPermissionsResult()");

        // Fresh lists, so only the callbacks for this one result can fill them.
        granted = new ArrayList<>();
        denied = new ArrayList<>();
        // EasyPermissions splits the answer by grant result and calls onPermissionsGranted, then
        // onPermissionsDenied, each only when its list is non-empty; onPermissionsDenied may
        // already advance to the next request during this call.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

        // For example, one permission granted and one denied gives granted [A] and denied [B], so
        // allGranted is false; both lists stay empty when the system returns no results, as for an
        // interrupted request.
        allGranted = !granted.isEmpty() && denied.isEmpty();

        // Otherwise, moving on is left to onPermissionsDenied, unless neither callback ran.
        if (allGranted) {
            LOG.info("PermissionActivity.onRequestFinished() %d: permissions granted", currentRequest);
            onPostRequestFinished();
        } else if (granted.isEmpty() && denied.isEmpty()) {
            LOG.info("PermissionActivity.onRequestFinished() %d: request interrupted", currentRequest);
            onPostRequestFinished();
        }
    }

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LOG.info("PermissionActivity.onActivityResult()");

        // This is the request code that showDenialUndoHint starts its activity with. Only a
        // canceled result moves on from here.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE && resultCode == RESULT_CANCELED) { // comes from denial undo hint dialog with result code CANCEL
            LOG.info("PermissionActivity.onRequestFinished() %d: undo hint canceled", currentRequest);
            // proceed anyway with next request
            onPostRequestFinished();
        }
    }

    @Override
    public final void onPermissionsGranted(final int requestCode, final List<String> granted) {
        // Kept as a copy; onRequestPermissionsResult checks afterwards whether this list is empty.
        this.granted = new ArrayList<>(granted);
    }

    @Override
    public final void onRationaleAccepted(final int requestCode) {
        LOG.info("PermissionActivity.onRationaleAccepted()");
    }

    @Override
    public final void onRationaleDenied(final int requestCode) {
        // The EasyPermissions rationale dialog reports its negative button here just before
        // calling onPermissionsDenied, which reads this flag.
        rationaleDenied = true;
    }

    @Override
    public final void onPermissionsDenied(final int requestCode, final List<String> denied) {
        Object[] params = {TextUtils.join(", ", denied)};
        LOG.info("PermissionActivity.onPermissionsDenied(): %s", params);

        this.denied = denied;
        // Only a rationale denied without an up-front rationale ends the request at once; after an
        // up-front rationale, the denial goes through the permanent-denial and deniedAction checks
        // below.
        if (rationaleDenied && !precedingRationale) {
            // the rationale was denied: proceed with the next request
            LOG.info("PermissionActivity.onRequestFinished() %d: rationale denied", currentRequest);
            onPostRequestFinished();
            precedingRationale = false;
            return;
        }

        // The local shadows the field: this.currentRequest is the index, while currentRequest here
        // is the request object.
        PermissionRequest currentRequest = requests.get(this.currentRequest);
        boolean permanentDenial = false;

        PermissionHelper<? extends Activity> ap = PermissionHelper.newInstance(this);
        for (String permission : denied) {
            // The first permission that needs no rationale any more counts as a permanent denial for
            // the whole request, and the loop stops there.
            if (!ap.shouldShowRequestPermissionRationale(permission)) {
                // permanent denial: with askAgain, we show the denial undo hint
                if (currentRequest.askAgain)
                    showDenialUndoHint(this.denied);
                else {
                    LOG.info("PermissionActivity.onRequestFinished() %d: permissions permanently denied", this.currentRequest);
                    onPostRequestFinished();
                }

                // Either way this request's denial is now handled, so the deniedAction checks
                // below are skipped; with askAgain, moving on waits for the canceled settings
                // result in onActivityResult.
                permanentDenial = true;
                break;
            }
        }

        if (!permanentDenial) {
            // The rationale dialog asks again with code currentRequest + 1, so its answer comes
            // back through these same callbacks.
            if (currentRequest.deniedAction == DenialAction.RATIONALE)
                showRationaleDialog(currentRequest);
            else if (currentRequest.deniedAction == DenialAction.DENIAL_UNDO_HINT)
                showDenialUndoHint(this.denied);
            else {  // don't show any dialog, just move on
                LOG.info("PermissionActivity.onRequestFinished() %d: permissions denied", this.currentRequest);
                onPostRequestFinished();
            }
        }

        // Cleared so that a later denial within the same request is not taken as following an
        // up-front rationale.
        precedingRationale = false;
    }

    // ---------------------------------------------------------------------------------------------
    // Other Instance Methods
    // ---------------------------------------------------------------------------------------------

    public final void onPostRequestFinished() {
        // The index moves before the post, and the runnable reads the field when it runs, so it
        // processes the new index; for example, after request 0 finishes, processRequest(1) runs.
        currentRequest++;
        // A Handler made here uses the main thread's looper, so with zero delay processRequest
        // runs after the current callback has returned instead of inside it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                processRequest(currentRequest);
            }
        }, 0L);
    }

    public final void processRequest(final int requestIndex) {
        // if finished processing all requests, close the activity and return the given result
        if (requests == null || requestIndex >= requests.size()) {
            LOG.info("PermissionActivity.finish()");
            if (useResultProxy) {
                ResultProxyHolder cache;
                // The static holder is read under the class lock; if no proxy is set, no result is
                // delivered at all.
                synchronized (ResultProxyHolder.class) {
                    cache = ResultProxyHolder.instance;
                }
                if (cache != null) {
                    cache.resultProxy.onResult(allGranted);
                }
            }
            else {
                // RESULT_OK is returned only when the last request processed ended fully granted.
                setResult(allGranted ? RESULT_OK : RESULT_CANCELED);
            }

            finish();
            return;
        }

        // request the permissions at the current index
        PermissionRequest request = requests.get(requestIndex);
        boolean granted = false;
        for (String permission : request.permissions) {
            // The checks are OR-ed, so holding any one permission counts; for example, for CAMERA
            // and LOCATION with only CAMERA held, granted is true and no up-front rationale is
            // shown.
            granted |= ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
        }

        precedingRationale = !granted && request.showRationale && request.askAgain;
        rationaleDenied = false;
        allGranted = false;
        if (precedingRationale) {
            showRationaleDialog(request);
            return;
        }

        // The request code is the index plus one, so index 0 uses code 1, and showRationaleDialog
        // uses the same formula; it reads the field, which equals requestIndex on every call made
        // from this class.
        int eprCode = currentRequest + 1;
        String[] permissions = request.permissions;
        PermissionHelper<? extends Activity> ap = PermissionHelper.newInstance(this);

        String string = getString(request.rationaleResId);
        // A %s in the rationale text is replaced by the app name from TApplication.
        String message = string.contains("%s") ? String.format(string, ((TApplication) getApplicationContext()).getAppName()) : string;

        String yes = ap.getContext().getString(R.string.commons_button_ok);
        String no = ap.getContext().getString(R.string.commons_button_cancel);
        int theme = HtmlFormatter.isDarkTheme(this) ?
                R.style.commons_style_permissions_rationale_dialog :
                R.style.commons_style_permissions_rationale_dialog_light;

        // the positive and negative buttons texts default to "OK" and "Cancel"
        if (yes == null) {
            // When the app's own strings are null, the platform's OK and Cancel strings are used
            // instead.
            yes = ap.getContext().getString(android.R.string.ok);
        }
        no = (no == null) ? ap.getContext().getString(android.R.string.cancel) : no;

        // Cloned so the library calls below work on copies and leave request.permissions
        // unchanged.
        String[] perms = permissions.clone();

        // handle all permissions granted already
        if (PermissionUtils.hasPermissions(ap.getContext(), perms.clone())) {
            String[] grantedPerms = perms.clone();
            int[] results = new int[grantedPerms.length];
            for (int i = 0; i < results.length; ++i) {
                results[i] = PackageManager.PERMISSION_GRANTED;
            }

            // Feeds EasyPermissions an all-granted answer so its granted callbacks run as if the
            // system had replied.
            EasyPermissions.onRequestPermissionsResult(eprCode, grantedPerms, results, ap.getHost());
            allGranted = true;
            LOG.info("PermissionActivity.onRequestFinished() %d: permissions already granted", currentRequest);
            onPostRequestFinished();
            return;
        }

        String[] requested = perms.clone();

        // either launch the rationale or request the permissions
        for (String perm : requested) {
            if (ap.shouldShowRequestPermissionRationale(perm)) {
                ap.showRequestPermissionRationale(message, yes, no, theme, eprCode, requested);
                return;
            }
        }
        ap.directRequestPermissions(eprCode, requested);
    }

    /**
     * Builds a bullet list of permission-group labels for the denied permissions and shows the
     * EasyPermissions app-settings dialog, where the user can open the system settings for this
     * app.
     */
    public final void showDenialUndoHint(List<String> permissionsDenied) {
        String title = getString(R.string.commons_permissions_denialUndoHint_title);
        StringBuilder permissionList = new StringBuilder();
        Logger logger = PermissionLog.logger;

        // collect the labels of the permission groups of the denied permissions
        TreeSet<String> groupLabels = new TreeSet<>();
        PackageManager packageManager = getApplicationContext().getPackageManager();
        for (String permission : permissionsDenied) {
            HashMap groupsByPermission = PermissionGroups.groupByPermission;
            CharSequence label = null;
            String group;
            // From API 29 the group comes from the PermissionGroups map; below that it comes from
            // the platform's PermissionInfo, which treats the UNDEFINED group as no group.
            if (Build.VERSION.SDK_INT >= 29) {
                Map groupMap = PermissionGroups.groupByPermission;
                if (groupMap != null) {
                    group = (String) groupMap.get(permission);
                } else {
                    group = null;
                }
            } else {
                try {
                    PermissionInfo permissionInfo = packageManager.getPermissionInfo(permission, 0);
                    String permissionGroup = permissionInfo.group;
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
                    // When the group is unknown to the package manager, the text after the last
                    // dot of the permission name is used instead.
                    label = permission.substring(permission.lastIndexOf('.') + 1);
                }
            } else {
                // no group: use the last part of the permission name
                String[] parts = permission.split("\\.");
                // For example, android.permission.CAMERA gives CAMERA.
                label = parts[parts.length - 1];
            }
            // The TreeSet sorts the labels and merges permissions that share a group into one
            // line.
            groupLabels.add(label.toString());
        }

        boolean first = true;
        for (String groupLabel : groupLabels) {
            if (first) {
                first = false;
            } else {
                permissionList.append("\n");
            }
            // For example, labels Camera and Location give two bullet lines in that order,
            // followed by a blank line and the hint text.
            permissionList.append("\u2022 ");
            permissionList.append(groupLabel);
        }

        String message = permissionList.append("\n\n").append(getString(R.string.commons_permissions_denialUndoHint_message))
                .toString();

        String positive = getString(R.string.commons_button_settings);
        String negative = getString(R.string.commons_button_cancel);
        int theme = HtmlFormatter.isDarkTheme(this) ?
                R.style.commons_style_permissions_denialUndoHint_dialog :
                R.style.commons_style_permissions_denialUndoHint_dialog_light;

        // Each text falls back to a library or platform default when it is empty.
        String rationale = TextUtils.isEmpty(message) ? getString(R.string.rationale_ask_again) : message;
        String dialogTitle = TextUtils.isEmpty(title) ? getString(R.string.title_settings_dialog) : title;
        String positiveText = TextUtils.isEmpty(positive) ? getString(android.R.string.ok) : positive;
        String negativeText = TextUtils.isEmpty(negative) ? getString(android.R.string.cancel) : negative;

        // The request code must match the one checked in onActivityResult.
        new AppSettingsDialog.Builder(this).setThemeResId(theme).setRationale(rationale).setTitle(dialogTitle)
                .setPositiveButton(positiveText).setNegativeButton(negativeText).setRequestCode(AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE)
                .build().show();
    }

    /**
     * Shows the rationale for one request as a RationaleDialogFragmentCompat whose buttons lead
     * back to the EasyPermissions callbacks with code currentRequest + 1.
     */
    public final void showRationaleDialog(PermissionRequest request) {
        LOG.info("PermissionActivity.showRationaleDialog()");

        FragmentManager fm = getSupportFragmentManager();
        // A fragment already shown under this tag, such as one restored after recreation, is left
        // alone so the rationale does not appear twice.
        if (fm.findFragmentByTag("RationaleDialogFragmentCompat") instanceof RationaleDialogFragmentCompat) {
            LOG.info("Found existing fragment, not showing rationale.");
            return;
        }

        String string = getString(request.rationaleResId);
        String formatted = string.contains("%s") ? String.format(string, ((TApplication) getApplicationContext()).getAppName()) : string;

        DialogFragment rationaleDialogFragment = RationaleDialogFragmentCompat.newInstance(formatted,
                getString(R.string.commons_button_ok), getString(R.string.commons_button_cancel),
                HtmlFormatter.isDarkTheme(this) ?
                        R.style.commons_style_permissions_rationale_dialog :
                        R.style.commons_style_permissions_rationale_dialog_light,
                currentRequest + 1, request.permissions);

        // only show the dialog if the state has not been saved yet
        if (!fm.isStateSaved()) {
            // Showing the dialog commits a fragment transaction, which throws once state has been
            // saved; in that case the dialog is simply not shown.
            rationaleDialogFragment.show(fm, "RationaleDialogFragmentCompat");
        }
    }
}
