package db.query;

/**
 <p><b>Description:</b> QUERY BASE WITH ARBITRARY NAME</p>   
 **/
public abstract class NamedQuery extends SqlQuery
{
    /**
     * The name argument is not stored.
     */
    public NamedQuery(String n)
    {
        super();
    }
}
