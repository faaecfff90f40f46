package sockets;

import android.bluetooth.BluetoothServerSocket;

/**
 * The listening RFCOMM socket of a Bluetooth server; null once closed.
 */
public final class ServerSocketWrapper {
    public BluetoothServerSocket serverSocket;
}
