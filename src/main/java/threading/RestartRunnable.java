package threading;

import device2.NotStartedException;
import stdio.StdIODevice;

/**
 * A task run on a worker thread; the kind chooses what it does. Kind 6: the StdIO device received
 * data, so the next packet is fetched (pings skipped) and handed to the device's listener.
 */
public final class RestartRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public RestartRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        if (kind == 6) {
            StdIODevice device = (StdIODevice) target;
            try {
                byte[] data = StdIODevice.discardPings(device);
                if (data != null && device.listener != null) {
                    device.listener.onDataReceived(data);
                }
            } catch (NotStartedException e) {
                StdIODevice.LOG.warn("StdIODevice.onDataReceived(): device not started");
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
