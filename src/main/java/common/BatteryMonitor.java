package common;

import transfer.ConnectionResult;

/**
 * Result of one request of the StdIO thread: its ConnectionResult status and the value it carries
 * (the request, or the feedback of a sheets submit).
 */
public final class BatteryMonitor {
    public final ConnectionResult status;
    public final Object value;

    public BatteryMonitor(ConnectionResult status) {
        this(status, null);
    }

    public BatteryMonitor(ConnectionResult status, Object value) {
        this.status = status;
        this.value = value;
    }

    public boolean isSuccess() {
        return status == ConnectionResult.SUCCESS;
    }
}
