package com.milerio.android.bluescanner.office.connections;

/**
 * Abstract connection class.
 */
public abstract class Connection {

    /**
     * Identifier of the connection.
     *
     * @return Connection identifier.
     */
    abstract public String getId();

    /**
     * Display name of the connection.
     *
     * @return Display name.
     */
    abstract public String getDisplayName();


    /**
     * Is encryption enabled for the connection?
     *
     * @return True, if enabled.
     */
    abstract public boolean isEncryptionEnabled();

    /**
     * Connected or disconnected.
     *
     * @return True, for connected.
     */
    abstract public boolean isConnected();

    /**
     * Used to route a disconnect and stored by ordinal in the dialog arguments.
     */
    abstract public ConnectionType getType();

    /**
     * String resource id of the connection's error text, 0 for none. SheetConnection returns 0.
     */
    abstract public int getErrorTextResId();
}
