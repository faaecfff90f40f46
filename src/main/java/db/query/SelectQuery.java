/*
 * Base for SELECT queries over one table. Subclasses supply readRow to turn the current cursor row
 * into an object, and callers set filter, order and limit before calling queryList or querySingle.
 * Both methods build the same SQL: SELECT the listed columns or *, FROM the table, then optional
 * WHERE, ORDER BY and LIMIT. They bind the filter Holder's third element as arguments and close
 * the cursor on every path. columnIndex maps each Column to its position, and indexOfColumn
 * answers from it.
 */
package db.query;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import addin.pairing.FeedbackMessage;

import app.camera.Holder;
import app.util.EnumResolver;

import db.schema.Column;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class SelectQuery extends SqlQuery
{
    public final String       tableName;
    public final Column[]     columns;
    /**
     * Maps each Column to its index in columns, which matches the order of the SELECT list.
     */
    public final HashMap      columnIndex;
    public Holder             filter;
    public FeedbackMessage         order;
    public int                limit;

    /**
     * @param tableName
     * @param columns
     */
    public SelectQuery(String tableName, Column[] columns)
    {
        this.tableName = tableName;
        this.columns = columns;
        this.filter = null;
        this.order = null;
        // -1 means no LIMIT clause is emitted.
        this.limit = -1;

        this.columnIndex = new HashMap();
        if (this.columns != null)
        {
            for (int x = 0; x < this.columns.length; ++x)
            {
                // If a Column appears twice, the later position overwrites the earlier one.
                columnIndex.put(this.columns[x], x);
            }
        }
    }

    public abstract Object readRow(Cursor c);

    public int indexOfColumn(Column c)
    {
        Integer i = (Integer) columnIndex.get(c);
        // Returns -1 for a column that is not part of this query.
        return (i != null) ? i.intValue() : -1;
    }

    public final ArrayList queryList(SQLiteDatabase db)
    {
        ArrayList rv = new ArrayList();
        Cursor c = null;
        try
        {
            StringBuilder sbSql = new StringBuilder();
            // TextUtils.join uses each Column's toString, so that text must be a valid SQL column
            // expression.
            sbSql.append("SELECT " + ((columns != null) ? TextUtils.join(",", columns) : "*"))
                 .append("\nFROM ").append(tableName);
            if (filter != null)
            {
                // The filter and order add their toString text verbatim; only the filter's
                // arguments are bound.
                sbSql.append("\nWHERE ").append(filter.toString());
            }
            if (order != null)
            {
                sbSql.append("\nORDER BY ").append(order.toString());
            }
            if (limit != -1)
            {
                sbSql.append("\nLIMIT ").append(limit);
            }
            String str = sbSql.toString();
            String[] pa = (filter != null) ? (String[]) filter.third : null;
            if (pa != null)
            {
                EnumResolver.scanStrings(pa);
            }
            c = db.rawQuery(str, pa);
            ArrayList al = new ArrayList();
            // Rows are read in cursor order, and an empty result leaves the list empty.
            if (c.moveToFirst())
            {
                al.add(readRow(c));
                while (c.moveToNext())
                {
                    al.add(readRow(c));
                }
            }
            rv.addAll(al);
        }
        finally
        {
            if (c != null)
            {
                c.close();
            }
        }
        return rv;
    }

    public final Object querySingle(SQLiteDatabase db)
    {
        Cursor c = null;
        try
        {
            StringBuilder sbSql = new StringBuilder();
            sbSql.append("SELECT " + ((columns != null) ? TextUtils.join(",", columns) : "*"))
                 .append("\nFROM ").append(tableName);
            if (filter != null)
            {
                sbSql.append("\nWHERE ").append(filter.toString());
            }
            if (order != null)
            {
                sbSql.append("\nORDER BY ").append(order.toString());
            }
            if (limit != -1)
            {
                sbSql.append("\nLIMIT ").append(limit);
            }
            String str = sbSql.toString();
            String[] pa = (filter != null) ? (String[]) filter.third : null;
            if (pa != null)
            {
                EnumResolver.scanStrings(pa);
            }
            c = db.rawQuery(str, pa);
            Object obj = null;
            // Zero rows return null, one row returns readRow's result, and more rows throw
            // SQLException. For example, with limit set to 1 the exception cannot occur.
            int rows = c.getCount();
            if (rows == 1 && c.moveToFirst())
            {
                obj = readRow(c);
            }
            else if (rows > 1)
            {
                throw new SQLException("Internal Error: More than 1 rows returned.");
            }
            return obj;
        }
        finally
        {
            if (c != null)
            {
                c.close();
            }
        }
    }
}
