/*
 * Wraps the fused location provider for the form page. init() must run first: it creates the
 * client, a high-accuracy request and the LocationTracker callback, and every other method checks
 * for that client. checkSettingsAndStartUpdates() starts updates once the device settings allow
 * them, and the state moves STOPPED, STARTING, then STARTED when the first location arrives.
 * Requests for the last location that come in before STARTED wait in a queue. The first result
 * then answers each of them through ScanViewEditFormFragment.sendLocationUpdate.
 */
package app.scan2;

import android.Manifest;
import android.content.IntentSender;
import android.location.Location;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import app.logging.Logger;
import app.logging.LoggerProvider;
import app.permissions.PermissionRequest;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.Priority;
import com.milerio.android.bluescanner.office.R;

import java.util.concurrent.LinkedBlockingQueue;

public final class LocationTracker2 {

    public static final Logger log = LoggerProvider.getLogger("LogLocation");
    /**
     * Shared by every instance and built once. It asks for fine location and carries a rationale
     * string shown when the permission is requested.
     */
    public static final PermissionRequest permissionRequest;
    static {
        PermissionRequest rationale = new PermissionRequest(Manifest.permission.ACCESS_FINE_LOCATION);
        rationale.rationaleId = R.string.commons_permissions_rationale_location;
        permissionRequest = rationale;
    }

    public final FragmentActivity activity;
    public final ScanViewEditFormFragment callback;
    public final int priority;
    public FusedLocationProviderClient client;
    /** The request code of the location settings dialog, answered to the form page. */
    public final int requestCode = 1;
    public LocationRequest request;
    public LocationTracker listener;
    public LocationState state;

    /**
     * Holds action strings waiting for the first location. The queue is unbounded, so put never
     * blocks, and it is not cleared by stopLocationUpdates.
     */
    public final LinkedBlockingQueue pendingRequests;
    public boolean listening;


    public LocationTracker2(FragmentActivity activity, ScanViewEditFormFragment callback) {
        this.activity = activity;
        this.client = null;
        this.request = null;
        this.listener = null;
        this.state = LocationState.STOPPED;
        this.listening = false;
        this.pendingRequests = new LinkedBlockingQueue();
        final int HIGH_ACCURACY = 1;
        this.priority = HIGH_ACCURACY;
        this.callback = callback;
    }

    /**
     * Runs only when init() has run and the permission is granted; otherwise it just logs. The
     * answer arrives later on a listener scoped to the activity. A failed task passes a null
     * location to the callback, so sendLocationUpdate must accept null.
     */
    public final void doRequestLastLocation(String action) {
        if (client != null) {
            if (permissionRequest.isGranted(activity)) {
                log.info("TLocationManager.doRequestLastLocation()");
                client.getLastLocation().addOnCompleteListener(activity, task -> {
                    Location location = task.isSuccessful() ? task.getResult() : null;
                    log.info("TLocationManager.getLastLocation.onSuccess(): %s", location != null ? location.toString() : "null");
                    if (callback != null) {
                        callback.sendLocationUpdate(action, location);
                    }
                });
            } else {
                log.info("TLocationManager.requestLastLocation(): err - missing permission");
            }
        } else {
            log.info("TLocationManager.requestLastLocation(): err - not initialized");
        }
    }


    /**
     * Before STARTED, the action is queued instead of answered, and contains() keeps each action
     * string in the queue at most once. For example, two "save" requests during STARTING produce
     * one answer after the first location.
     */
    public final void requestLastLocation(String action) {
        log.info("TLocationManager.requestLastLocation()");
        if (state == LocationState.STARTED) {
            doRequestLastLocation(action);
        } else {LinkedBlockingQueue callback = pendingRequests;
            try {
                if (!callback.contains(action)) {
                    callback.put(action);
                }
            } catch (InterruptedException e) {
                // ignore
            }
        }
    }

    /**
     * Sets STARTING before registering, so that the first callback to onLocationResult finds
     * STARTING and moves to STARTED. Results are delivered on the looper of the thread that calls
     * this method.
     */
    public final void startLocationUpdates() {
        if (client != null) {
            if (permissionRequest.isGranted(activity)) {
                log.info("TLocationManager.startLocationUpdates()");

                state = LocationState.STARTING;
                client.requestLocationUpdates(request, listener, Looper.myLooper());
            } else {
                log.info("TLocationManager.startLocationUpdates(): err - missing permission");
            }
        } else {
            log.warn("TLocationManager.startLocationUpdates(): err - not initialized");
        }
    }

    /**
     * Going back to STOPPED makes later requestLastLocation calls queue again until updates
     * restart and a new first location arrives.
     */
    public final void stopLocationUpdates() {
        if (client != null) {
            log.info("TLocationManager.stopLocationUpdates()");
            state = LocationState.STOPPED;
            client.removeLocationUpdates(listener);
        } else {
            log.warn("TLocationManager.stopLocationUpdates(): err - not initialized");
        }
    }

    /** Creates the location client, its request and its callback once. */
    public final void init() {
        // The null check makes repeated calls keep the existing client, request and callback.
        // setInterval takes milliseconds, so updates are requested every 10 seconds.
        if (client == null) {
            client = LocationServices.getFusedLocationProviderClient(activity);
            request = LocationRequest.create().setPriority(Priority.PRIORITY_HIGH_ACCURACY).setInterval(10000L);
            listener = new LocationTracker(this);
        }
    }

    /**
     * Starts the updates when the device's location settings allow them; otherwise asks the user
     * to change them, answering with requestCode to the form page.
     */
    public final void checkSettingsAndStartUpdates() {
        // This uses the request built by init(), so init() must run before this method.
        LocationSettingsRequest settings = new LocationSettingsRequest.Builder().addLocationRequest(request).build();
        LocationServices.getSettingsClient(activity).checkLocationSettings(settings)
                .addOnSuccessListener(activity, response -> startLocationUpdates())
                .addOnFailureListener(activity, e -> {
                    // Only a resolvable failure can show the system dialog. Its result comes back
                    // with requestCode 1, which the form page must handle before calling again.
                    if (e instanceof ResolvableApiException) {
                        try {
                            ((ResolvableApiException) e).startResolutionForResult(activity, requestCode);
                        } catch (IntentSender.SendIntentException ex) {
                            log.warn("TLocationManager: cannot ask for the location settings");
                        }
                    } else {
                        log.warn("TLocationManager: location settings unavailable");
                    }
                });
    }

    /**
     * The first location moves STARTING to STARTED; then the queued last-location requests are
     * answered.
     */
    public final void onLocationResult(Location location) {
        if (state == LocationState.STARTING) {
            state = LocationState.STARTED;
        }
        // The queue is drained with take() only after the isEmpty() check, so take() does not wait
        // while this thread is the only consumer. Each queued action leads to a separate
        // last-location query.
        while (!pendingRequests.isEmpty()) {
            try {
                doRequestLastLocation((String) pendingRequests.take());
            } catch (InterruptedException e) {
                break;
            }
        }
        log.info("**** " + (location != null ? location.toString() : "null"));
    }
}
