/*
 * Runs a DELETE on one table, optionally filtered by a Holder whose third element holds the bound
 * arguments. Up to 100 arguments go through a single delete. More are split into chunks of 100
 * with the Holder's buildPlaceholders and getChunk, all inside one transaction, and the row counts
 * of the chunks are summed.
 */
package db.query;

import android.database.sqlite.SQLiteDatabase;

import app.camera.Holder;

/**
 <p><b>Description:</b> DELETE FROM {table} [WHERE ?...]</p>   
 <hr style="margin-bottom:0; margin-top: 0">
 <p><b>Own Methods</b></p> 
 
 <pre>
 {@link #executeDelete(SQLiteDatabase)}
 </pre>
 **/
public final class DeleteQuery extends SqlQuery
{
    public final String    m_tableName;
    public Holder    where;

    public DeleteQuery(String m_tableName)
    {
        this.m_tableName = m_tableName;
        this.where = null;
    }

    public int executeDelete(SQLiteDatabase db)
    {
        int count = 0;
        String[] whereArray = (where != null) ? (String[]) where.third : null;
        // Parameters are bound in chunks of 100.
        int batches = (whereArray != null) ? (whereArray.length + 99) / 100 : 0;
        // For example, 250 arguments give (250 + 99) / 100 = 3 batches and 100 give 1. With no
        // filter the count is 0, which takes this path with a null WHERE and deletes every row.
        if (batches <= 1)
        {
            String str = (where != null) ? where.toString() : null;
            whereArray = (where != null) ? (String[]) where.third : null;
            count = db.delete(m_tableName, str, whereArray);
        }
        else
        {
            // Too many parameters for a single statement: delete chunk by chunk.
            boolean ta = db.inTransaction();
            try
            {
                // A transaction the caller already opened is joined rather than started, so
                // committing and ending it are left to that caller.
                if (!ta)
                {
                    db.beginTransaction();
                }
                for (int i = 0; i < batches; ++i)
                {
                    count += db.delete(m_tableName, where.buildPlaceholders(i), where.getChunk(i));
                }
                if (!ta)
                {
                    db.setTransactionSuccessful();
                }
            }
            finally
            {
                if (!ta)
                {
                 db.endTransaction();
                }
            }
        }
        return count;
    }
}
