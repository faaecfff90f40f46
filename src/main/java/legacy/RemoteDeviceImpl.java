package legacy;

import libraries.DelegatingHandler;
import pairing.PairingState;

/**
 * A remote device of the legacy (API level below 5) adapter, reached through the reflected
 * "bluetooth" system service that the adapter keeps in DelegatingHandler.
 */
public final class RemoteDeviceImpl implements PairingState {
    public final DelegatingHandler handler;
    public final String address;
    /** Client sockets already connected to this device, by RFCOMM port. */
    public final java.util.Hashtable<Integer, Object> sockets = new java.util.Hashtable<>();
    /** Told when the device becomes ready for a connection. */
    public Object callback;

    public RemoteDeviceImpl(DelegatingHandler handler, String address) {
        this.handler = handler;
        this.address = address;
    }

    /** A device is ready to connect once it is bonded. */
    public boolean isReady() {
        return isPaired();
    }

    /** Asks the service for a bond with this address; false when the service cannot tell. */
    @Override
    public boolean isPaired() {
        try {
            Object bonded = DelegatingHandler.targetClass.getMethod("hasBonding", String.class)
                    .invoke(DelegatingHandler.lock, address);
            return Boolean.TRUE.equals(bonded);
        } catch (Exception e) {
            return false;
        }
    }
}
