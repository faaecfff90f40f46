/*
 * Collects PermissionRequest entries and, on request, asks only for those not yet granted. If none
 * are missing, the bound callback gets every permission as granted at once; if a missing one has a
 * rationale the system says to show, a dialog explains it first and leads either to the system
 * prompt or, on cancel, to a report of the current grant state. Without bind the prompt goes
 * through ActivityCompat and its answer goes to the activity instead.
 */
package app.permissions;

import android.app.Activity;
import android.app.AlertDialog;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultCaller;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Asks for the runtime permissions of its requests that are not granted yet, first explaining
 * those the user declined before. Bound to a host, the answer goes to the bound callback.
 */
public final class PermissionRequester {
    public final ArrayList<PermissionRequest> requests = new ArrayList<>();
    public ActivityResultLauncher<String[]> launcher;
    public ActivityResultCallback<Map<String, Boolean>> callback;

    /**
     * Null requests are skipped, so the loops in request and declined never meet one.
     */
    public void add(PermissionRequest request) {
        if (request != null) {
            requests.add(request);
        }
    }

    /** Registers for the answer; must run before the host is started. */
    public void bind(ActivityResultCaller host, ActivityResultCallback<Map<String, Boolean>> callback) {
        this.callback = callback;
        launcher = host.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), callback);
    }

    public void request(Activity activity) {
        ArrayList<String> missing = new ArrayList<>();
        int rationaleId = 0;
        int requestCode = 1;
        for (PermissionRequest request : requests) {
            if (!request.isGranted(activity)) {
                missing.add(request.permission);
                // With several missing permissions the request code and rationale of the last
                // matching request win; all missing permissions are still asked for in one prompt.
                requestCode = request.requestCode;
                if (request.rationaleId != 0 && ActivityCompat.shouldShowRequestPermissionRationale(activity, request.permission)) {
                    rationaleId = request.rationaleId;
                }
            }
        }
        if (missing.isEmpty()) {
            // all granted already: the bound callback goes on at once
            if (callback != null) {
                // Every request is reported as granted, keyed by permission, so a permission
                // listed twice appears once.
                HashMap<String, Boolean> granted = new HashMap<>();
                for (PermissionRequest request : requests) {
                    granted.put(request.permission, Boolean.TRUE);
                }
                callback.onActivityResult(granted);
            }
            return;
        }
        String[] permissions = missing.toArray(new String[0]);
        int code = requestCode;
        if (rationaleId != 0) {
            new AlertDialog.Builder(activity)
                    .setMessage(rationaleId)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> ask(activity, permissions, code))
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> declined(activity))
                    .setOnCancelListener(dialog -> declined(activity))
                    .show();
        } else {
            ask(activity, permissions, code);
        }
    }

    /**
     * Reached on Cancel or on dismissing the rationale dialog: nothing is asked, and the callback
     * gets each permission's current grant state.
     */
    private void declined(Activity activity) {
        if (callback != null) {
            HashMap<String, Boolean> answer = new HashMap<>();
            for (PermissionRequest request : requests) {
                answer.put(request.permission, request.isGranted(activity));
            }
            callback.onActivityResult(answer);
        }
    }

    void ask(Activity activity, String[] permissions, int requestCode) {
        PermissionLogs.logger.info("Requesting permissions: " + String.join(", ", permissions));
        // launcher is set only by bind; without it the framework prompt is used and the request
        // code comes back with the answer in the activity.
        if (launcher != null) {
            launcher.launch(permissions);
        } else {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }
}
