package session;

import android.os.Parcel;

import addin.pairing.BaseRequest;
import app.util.ParcelUtils;
import transfer.TransferState;

/**
 * The one add-in request a screen tracks (pairing in the wizard, the connection list, a form
 * query): its type ordinal, request code (-1 while none was sent) and last known transfer state.
 */
public final class ConnectionsState {

    public int typeOrdinal;
    public int requestCode;
    public TransferState transferState;

    /** A state with no request; the argument is not used. */
    public ConnectionsState(int unused) {
        this.typeOrdinal = 0;
        this.requestCode = -1;
        this.transferState = TransferState.NOT_INIT;
    }

    /**
     * Tracks the given request from now on; the transfer state stays until its first report, so
     * a request that is already done when it is added is still reported once.
     */
    public final void addRequest(BaseRequest request) {
        this.typeOrdinal = request.getType();
        this.requestCode = request.requestCode;
    }

    /** Reads request code, type ordinal and transfer state, in the order ConnectionParcel writes them. */
    public static ConnectionsState fromParcel(Parcel in) {
        ConnectionsState state = new ConnectionsState(0);
        state.requestCode = in.readInt();
        state.typeOrdinal = in.readInt();
        state.transferState = ParcelUtils.readEnum(in, TransferState.class);
        return state;
    }
}
