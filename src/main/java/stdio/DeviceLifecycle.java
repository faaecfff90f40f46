package stdio;

public enum DeviceLifecycle
{
    /**
     * STOPPING and DESTROYING are the transitional states before STOPPED and DESTROYED.
     */
    INIT, STARTED, STOPPING, STOPPED, DESTROYING, DESTROYED,
       
}
