/*
 * Maps each RequestEvent ordinal to a case number 1 to 4 in declaration order; each assignment is
 * guarded alone, so a missing constant leaves only its slot at 0.
 */
package history;

/** Ordinal lookup table for switches over {@link RequestEvent}. */
public abstract class RequestEventSwitchMap {
    public static final int[] $SwitchMap$history$RequestEvent = new int[RequestEvent.values().length];

    static {
        try {
            $SwitchMap$history$RequestEvent[RequestEvent.REQUEST_STATE_CHANGED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$history$RequestEvent[RequestEvent.DATA_TRANSMITTED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$history$RequestEvent[RequestEvent.FEEDBACK_RECEIVED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$history$RequestEvent[RequestEvent.HISTORY_ERROR.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
