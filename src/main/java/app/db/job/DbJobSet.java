package app.db.job;

import java.util.HashSet;

/**
 * A set of data row ids.
 */
public final class DbJobSet extends HashSet<Long> { }
