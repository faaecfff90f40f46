package app.db.job;

/**
 * A pair of strings.
 */
public final class StringPair {

    /** The first string. */
    public String first;

    /** The second string. */
    public String second;
}
