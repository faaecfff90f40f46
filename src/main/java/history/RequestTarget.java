package history;

/** identifies the current request target type. */
public enum RequestTarget {
    /**
     * NO_TARGET is the only value whose toString omits the response.
     */
    NO_TARGET,
    REALTIME,
    HISTORY_NEXT_ITEM,
    HISTORY_LAST_ITEM
}
