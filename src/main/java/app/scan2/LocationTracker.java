/*
 * Adapts the fused location callback so that each delivered result reaches
 * LocationTracker2.onLocationResult as its last location only.
 */
package app.scan2;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

public final class LocationTracker extends LocationCallback {

    public final LocationTracker2 manager;

    public LocationTracker(LocationTracker2 manager) {
        this.manager = manager;
    }

    @Override
    public void onLocationResult(LocationResult result) {
        manager.onLocationResult(result.getLastLocation());
    }
}
