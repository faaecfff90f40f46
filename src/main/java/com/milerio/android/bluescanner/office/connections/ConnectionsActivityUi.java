package com.milerio.android.bluescanner.office.connections;

import transfer.TransferState;

/**
 * What the connection list's request observer and row actions ask of the connections screen.
 */
public interface ConnectionsActivityUi {

    void updateView(boolean bUpdate);

    void updateRequestState(TransferState requestState);

    void handleConnectionAction(Connection connection, int actionCode);
}
