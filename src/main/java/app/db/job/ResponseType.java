package app.db.job;

/**
 * Response Type. Defines different types of server response.
 */
public enum ResponseType {

    /** Invalid response. */
    INVALID,

    /** Informational. */
    INFO,

    /** Error. */
    ERROR,

}
