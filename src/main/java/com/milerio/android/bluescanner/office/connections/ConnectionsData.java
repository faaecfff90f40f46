package com.milerio.android.bluescanner.office.connections;

import java.util.ArrayList;
import java.util.List;

/**
 * Exchange data container for the connections.
 */
class ConnectionsData {

    /**
     * List of referenced spreadsheets.
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("google sheets")
    private final List<SheetConnection> m_lstSheetConnections;

    /**
     * Extract the connections.
     *
     * @param data Exchange data container.
     */
    public static List connectionsOf(ConnectionsData data) {
        // Returns the container's own list, or a new empty one when the field is null, e.g. when
        // the key was absent.
        return data.getConnections();
    }

    /**
     * Returns the connections of this container.
     *
     * @return List of connections, never null.
     */
    private List<SheetConnection> getConnections() {
        if (m_lstSheetConnections != null)
            return m_lstSheetConnections;
        else {
            return new ArrayList<>();
        }
    }

    /**
     * Initialization of new instance.
     *
     * @param connections List of connections.
     */
    ConnectionsData(List<SheetConnection> connections) {
        // Stored as given, null included. getConnections covers the null case.
        m_lstSheetConnections = connections;
    }
}
