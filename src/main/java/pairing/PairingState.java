package pairing;

/**
 * The pairing state of a remote device that is not an Android BluetoothDevice.
 */
public interface PairingState {
    boolean isPaired();
}
