package s7;

/**
 * An activation request sent to the MOAS licence server: its code and how far it got
 * (app.license2.RequestState).
 */
public final class CryptoUtil {

    public Object requestCode;
    public Object requestState;

    public CryptoUtil(String requestCode, Object requestState) {
        this.requestCode = requestCode;
        this.requestState = requestState;
    }
}
