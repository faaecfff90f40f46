/*
 * Updates rows of the T_DATA table using the ContentValues a subclass builds in toContentValues,
 * called here with a null Bundle. Filtering and batching match DeleteQuery: the Holder's third
 * element holds the arguments. Up to 100 arguments run in one update, and more run chunk by chunk
 * inside a transaction, with the row counts summed.
 */
package db.query;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.camera.Holder;

public abstract class UpdateQuery extends SqlQuery
{
    public Holder filter;

    public UpdateQuery()
    {
        this.filter = null;
    }

    public abstract ContentValues toContentValues(final Object group, final android.os.Bundle extra);

    public int executeUpdate(SQLiteDatabase db, Object group)
    {
        // One ContentValues object is built once and reused for every chunk.
        ContentValues cv = toContentValues(group, null);
        int count = 0;
        String[] whereArray = (filter != null) ? (String[]) filter.third : null;
        
        // Parameters are bound in chunks of 100.
        int batches = (whereArray != null) ? (whereArray.length + 99) / 100 : 0;
        
        // With no filter the WHERE is null, so every row of T_DATA is updated.
        if (batches <= 1)
        {
            String str = (filter != null) ? filter.toString() : null;
            String[] pa = (filter != null) ? (String[]) filter.third : null;
            count = db.update("T_DATA", cv, str, pa);
        }
        else
        {
            // Too many parameters for a single statement: update chunk by chunk.
            boolean ta = db.inTransaction();
            try
            {
                // An enclosing transaction is joined if one exists. Otherwise this method owns
                // begin, commit and end, so either every chunk is committed or none is.
                if (!ta)
                {
                    db.beginTransaction();
                }
                for (int i = 0; i < batches; ++i)
                {
                    count += db.update("T_DATA", cv, filter.buildPlaceholders(i),
                                    filter.getChunk(i));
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
