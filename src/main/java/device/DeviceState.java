/*
 * Lifecycle states ordered so isRunning holds for STARTING and everything after.
 */
package device;

public enum DeviceState
{
    NOT_AVAILABLE,
    DISABLED,
    ERROR,
    STOPPED,
    STARTING,
    STARTED,
    RECONNECTING,
    STOPPING;

    public boolean isRunning()
    {
        return (ordinal() > STOPPED.ordinal());
    }
}
