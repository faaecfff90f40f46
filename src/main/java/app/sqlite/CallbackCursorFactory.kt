/*
 * Binds each query through a BindableQuery, with the query wrapped in LockConfigFragment, and only
 * then wraps it in an SQLiteCursor; kind picks where that BindableQuery comes from.
 */
package app.sqlite

import android.database.Cursor
import android.database.sqlite.SQLiteCursor
import android.database.sqlite.SQLiteCursorDriver
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteQuery
import app.sqlquery.BindableQuery

class CallbackCursorFactory(val kind: Int, val callback: Any) : SQLiteDatabase.CursorFactory {

        override fun newCursor(
            database: SQLiteDatabase?,
            driver: SQLiteCursorDriver?,
            editTable: String?,
            query: SQLiteQuery
        ): Cursor {

            when(kind) {
                // Kind 0 needs callback to be a BindableQuery itself, or the cast throws
                // ClassCastException.
                0 -> {
                    (callback as BindableQuery).bindTo((LockConfigFragment(query)))
                    return SQLiteCursor(driver, editTable, query)
                }

                else -> {
                    // Any other kind, negative included, needs a CallbackLambda and binds through
                    // its callback.
                    val f = (callback as CallbackLambda)
                    val callbackQuery = LockConfigFragment(query)


                    f.callback.bindTo(callbackQuery)
                    return SQLiteCursor(driver,editTable,query)
                }
            }



        }

}
