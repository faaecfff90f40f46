/*
 * Shared query base; loading it sets DEFAULT_VALUE to 0 and fetches a logger.
 */
package db.query;

import app.logging.LoggerProvider;

/**
 <p><b>Description:</b> SQL QUERY BASE</p>   
 **/
public abstract class SqlQuery
{
    public static final int     DEFAULT_VALUE;

    static
    {
        DEFAULT_VALUE = 0;
        LoggerProvider.getLogger("SqlQuery");
    }
}
