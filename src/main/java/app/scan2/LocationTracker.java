package app.scan2;

/**
 * Wraps the LocationTracker2. This object is the listener passed when registering and
 * unregistering.
 */
public final class LocationTracker {

    public final LocationTracker2 manager;

    public LocationTracker(LocationTracker2 manager) {
        this.manager = manager;
    }
}
