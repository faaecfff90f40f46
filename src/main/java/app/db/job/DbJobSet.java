package app.db.job;

import java.util.HashSet;

/**
 * A set of database jobs.
 */
public final class DbJobSet extends HashSet<DbJob> { }
