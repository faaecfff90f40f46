/*
 * Builds lookup tables that turn enum constants into small case numbers for switch statements
 * elsewhere. Each public array is indexed by a constant's ordinal(). The static block fills the
 * arrays once, the first time the class is used. Constants that are not listed keep the array
 * default of 0, which no switch case uses. The numbers belong to this class only: ViewSwitchMaps
 * numbers the same ConnectionInfoMessage constants differently.
 */
package app.scan2;

import app.connection.ConnectionInfoMessage;
import app.config.AppMode;
import app.db.job.ResponseType;
import history.RequestTarget;

public abstract class ConnectionSwitchMaps {
    /**
     * Sized from ConnectionStatus.values(), so every current constant has a slot. Only
     * SENDING_LATER, CONNECTION_ERROR, DATA_SENT, FORMQUERY_ERROR and FORMQUERY_FEEDBACK_ERROR get
     * nonzero entries.
     */
    public static final int[] $SwitchMap$app$scan2$ConnectionStatus = new int[ConnectionStatus.values().length];
    public static final int[] $SwitchMap$app$messages$MessageType;
    public static final int[] $SwitchMap$app$sending$SendMode;
    public static final int[] $SwitchMap$app$edition$Edition;
    public static final int[] $SwitchMap$app$connection$ConnectionState;

    static {
        // Each assignment has its own catch for NoSuchFieldError. If one constant is missing when
        // the class loads, only that entry is skipped, and class initialization still finishes.
        try {
            $SwitchMap$app$scan2$ConnectionStatus[ConnectionStatus.SENDING_LATER.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$scan2$ConnectionStatus[ConnectionStatus.CONNECTION_ERROR.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$scan2$ConnectionStatus[ConnectionStatus.DATA_SENT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$scan2$ConnectionStatus[ConnectionStatus.FORMQUERY_ERROR.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$scan2$ConnectionStatus[ConnectionStatus.FORMQUERY_FEEDBACK_ERROR.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        // The array named for MessageType is sized from ResponseType and indexed by it: INFO maps
        // to 1 and ERROR to 2.
        $SwitchMap$app$messages$MessageType = new int[ResponseType.values().length];
        try {
            $SwitchMap$app$messages$MessageType[ResponseType.INFO.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$messages$MessageType[ResponseType.ERROR.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // The array named for SendMode is indexed by RequestTarget ordinals: REALTIME maps to 1
        // and HISTORY_LAST_ITEM to 2.
        $SwitchMap$app$sending$SendMode = new int[RequestTarget.values().length];
        try {
            $SwitchMap$app$sending$SendMode[RequestTarget.REALTIME.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$sending$SendMode[RequestTarget.HISTORY_LAST_ITEM.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$edition$Edition = new int[AppMode.values().length];
        try {
            $SwitchMap$app$edition$Edition[AppMode.OFFICE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$edition$Edition[AppMode.WIRELESS.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // Here ERROR is 1 and READY is 5. In ViewSwitchMaps READY is 1 and ERROR is 3, so a switch
        // must use the case numbers from the same map it indexes.
        $SwitchMap$app$connection$ConnectionState = new int[ConnectionInfoMessage.values().length];
        try {
            $SwitchMap$app$connection$ConnectionState[ConnectionInfoMessage.ERROR.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$connection$ConnectionState[ConnectionInfoMessage.NO_PEER_CONNECTED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$connection$ConnectionState[ConnectionInfoMessage.INITIALIZING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$connection$ConnectionState[ConnectionInfoMessage.UNAVAILABLE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$connection$ConnectionState[ConnectionInfoMessage.READY.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
    }
}
