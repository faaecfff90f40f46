package stdio;

import device.DeviceState;

/**
 * Receives the events of a StdIO device (given by its id): connection progress and errors, data
 * moved, clients of a server, and state changes.
 */
public interface StdIOListener
{
    void onConnecting(int id, int clientsLimit);

    void onConnected(int id);

    void onConnectionFailed(int id, StdIOState info);

    void onConnectionLost(int id, StdIOState info);

    void onError(int id, StdIOState info);

    void onDataReceived(int id, int numBytes);

    void onDataSent(int id, int numBytes, int sentDataId);

    void onClientConnected(int id, String info);

    void onClientDisconnected(int id, String info);

    void onStateChanged(int id, DeviceState state);
}
