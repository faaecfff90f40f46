package db.query;

import app.camera.Holder;

/**
 <p><b>Description:</b> GENERIC QUERY WITH FILTERING</p>   
 **/
public final class FilterQuery extends SqlQuery
{
    /**
     * Holds only a filter. No SQL is built or run here.
     */
    public Holder where;
}
