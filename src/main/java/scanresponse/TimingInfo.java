/*
 * Holds three millisecond values, each zero until a caller sets it.
 */
package scanresponse;

public final class TimingInfo {

    public long firstMillis = 0L;
    public long lastMillis = 0L;
    public long elapsedMillis = 0L;
}
