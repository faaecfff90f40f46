package app.scan2;

import android.Manifest;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import app.api.ApiClient;
import app.apicall.LocationRequestBuilder;
import app.apimanager.CallbackWrapper;
import app.apimanager.GoogleApiManager;
import app.apimanager.ListenerKey;
import app.apimanager.PendingRequest;
import app.apimanager.RegistrationBuilder;
import app.apimanager.ResultHolder;
import app.scan4.Dispatcher;
import app.checks.ArgumentChecks;
import app.common.TaskDispatcher;
import app.executors.Executors;
import app.failures.ErrorCallback;
import app.listeners.ListenerHolder;
import app.location.LocationClient;
import app.locationapi.LocationFeatures;
import app.logging.Logger;
import app.logging.LoggerProvider;
import app.permissions.PermissionRequest;
import app.net.ResourceHolder;
import app.tasks.Task;
import app.tasks.TaskCompletionSource;
import app.tasks.TaskExecutors;

import com.google.android.gms.location.LocationRequest;
import com.milerio.android.bluescanner.office.R;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Wraps location access. Every call logs and returns without action when the client is null or
 * fine-location permission is missing.
 */
public final class LocationTracker2 {

    public static final Logger log = LoggerProvider.getLogger("LogLocation");
    public static final PermissionRequest permissionRequest;
    static {
        // Fine location permission, paired with a rationale string shown when asking.
        PermissionRequest rationale = new PermissionRequest(Manifest.permission.ACCESS_FINE_LOCATION);
        rationale.rationaleId = R.string.commons_permissions_rationale_location;
        permissionRequest = rationale;
    }

    public final FragmentActivity activity;
    public final ScanViewEditFormFragment callback;
    public final int priority;
    public LocationClient client;
    public LocationRequest request;
    public LocationTracker listener;
    public LocationState state;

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

    public final void doRequestLastLocation(String action) {
        if (client != null) {
            if (permissionRequest.isGranted(activity)) {
                log.info("TLocationManager.doRequestLastLocation()");
                ApiClient client2 = client;
                LocationRequestBuilder builder = LocationRequestBuilder.builder();
                builder.features = LocationFeatures.FEATURES;
                builder.methodKey = 2414;
                Task lastLocation = client2.submitCall(0, builder.build());
                // The result goes to a TaskDispatcher carrying the action, on the default task
                // executor.
                lastLocation.addListener(TaskExecutors.DEFAULT, new TaskDispatcher(this, action, 13, false));
            } else {
                log.info("TLocationManager.requestLastLocation(): err - missing permission");
            }
        } else {
            log.info("TLocationManager.requestLastLocation(): err - not initialized");
        }
    }


    /**
     * Runs at once only in STARTED state. Otherwise the action is queued, and an action already
     * waiting is not added twice.
     */
    public final void requestLastLocation(String action) {
        log.info("TLocationManager.requestLastLocation()");
        if (state == LocationState.STARTED) {
            doRequestLastLocation(action);
        } else {LinkedBlockingQueue callback = pendingRequests;
            try {
                if (!callback.contains(action)) {
                    // The queue is unbounded, so put does not wait for space. If interrupted, the
                    // action is dropped without notice.
                    callback.put(action);
                }
            } catch (InterruptedException e) {
                // ignore
            }
        }
    }

    /**
     * Requires client and listener to be set, and a calling thread with a Looper.
     * Looper.myLooper() is null otherwise, which fails the check.
     */
    public final void startLocationUpdates() {
        if (client != null) {
            if (permissionRequest.isGranted(activity)) {
                log.info("TLocationManager.startLocationUpdates()");

                // This stays STARTING here. Registration is posted to the API manager's handler
                // and finishes asynchronously.
                state = LocationState.STARTING;
                LocationClient api = client;
                LocationRequest request2 = request;
                LocationTracker listener2 = listener;
                Looper looper2 = Looper.myLooper();
                ArgumentChecks.checkNotNull(looper2, "invalid null looper");
                String name = LocationTracker.class.getSimpleName();
                ArgumentChecks.checkNotNull(listener2, "Listener must not be null");
                // The listener type name here must match the one used in stopLocationUpdates so
                // the unregister key finds this registration.
                ListenerHolder locationListener = new ListenerHolder(looper2, listener2, name);
                ResourceHolder api4 = new ResourceHolder(api, locationListener);
                RegistrationBuilder registrationBuilder = new RegistrationBuilder();
                TaskDispatcher task = new TaskDispatcher(23, api4, request2);
                registrationBuilder.active = true;
                registrationBuilder.register = task;
                registrationBuilder.unregister = api4;
                registrationBuilder.holder = locationListener;
                registrationBuilder.methodKey = 2436;
                ArgumentChecks.checkCondition("Must set unregister function", registrationBuilder.unregister != null);
                ArgumentChecks.checkCondition("Must set holder", registrationBuilder.holder != null);
                ListenerKey key = (ListenerKey) registrationBuilder.holder.key;
                ArgumentChecks.checkNotNull(key, "Key must not be null");
                ResourceHolder task2 = new ResourceHolder(registrationBuilder, registrationBuilder.holder, registrationBuilder.active, registrationBuilder.methodKey);
                Dispatcher task3 = new Dispatcher(registrationBuilder, key);
                ArgumentChecks.checkNotNull((ListenerKey) registrationBuilder.holder.key, "Listener has already been released.");
                GoogleApiManager googleApiManager = api.apiManager;
                TaskCompletionSource taskCompletionSource = new TaskCompletionSource();
                googleApiManager.registerCall(taskCompletionSource, registrationBuilder.methodKey, api);
                PendingRequest pendingRequest = new PendingRequest(new ResultHolder(new CallbackWrapper(task2, task3), taskCompletionSource), googleApiManager.requestCounter.get(), api);
                Handler handler = googleApiManager.handler;
                handler.sendMessage(handler.obtainMessage(8, pendingRequest));
            } else {
                log.info("TLocationManager.startLocationUpdates(): err - missing permission");
            }
        } else {
            log.warn("TLocationManager.startLocationUpdates(): err - not initialized");
        }
    }

    /**
     * Sets STOPPED without a permission check, then unregisters using the same listener and type
     * name as registration.
     */
    public final void stopLocationUpdates() {
        if (client != null) {
            log.info("TLocationManager.stopLocationUpdates()");
            state = LocationState.STOPPED;
            ApiClient api = client;
            LocationTracker listener2 = listener;
            String name = LocationTracker.class.getSimpleName();
            ArgumentChecks.checkNotNull(listener2, "Listener must not be null");
            ArgumentChecks.checkNotEmpty(name, "Listener type must not be empty");
            // An unregister failure goes to ErrorCallback on the direct executor and is not thrown
            // here.
            api.unregisterListener(new ListenerKey(listener2, name), 2418).addFailureListener(Executors.DIRECT, ErrorCallback.INSTANCE);
        } else {
            log.warn("TLocationManager.stopLocationUpdates(): err - not initialized");
        }
    }

}
