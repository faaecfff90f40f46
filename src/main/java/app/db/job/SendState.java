package app.db.job;

/**
 * The send state.
 **/
public enum SendState {

    /** Data not sent.  */
    UNSENT,

    /** Data sent but not confirmed by receipt in the server.  */
    SENT,

    /** Data sent and confirmed by receipt in the server.  */
    SENT_CONFIRMED,

}
