package holders;

/**
 * A value guarded by this holder's monitor; the kind tells what it holds (25: the write handshake
 * state of a DataWriter).
 */
public final class StateHolder {
    public final int kind;
    public Object value;

    public StateHolder(int kind) {
        this.kind = kind;
    }
}
