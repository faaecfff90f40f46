package app.dispatch;

/**
 * Holder with several roles. For the device's data assembly it is the monitor the assembly thread
 * waits on; flag tells it that the idle timeout fired.
 */
public final class Signal {
    public boolean flag;
}
