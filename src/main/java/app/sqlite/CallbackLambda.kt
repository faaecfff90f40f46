/*
 * Wraps a BindableQuery in a four-argument Lambda typed to Cursor; CallbackCursorFactory binds
 * queries through its callback.
 */
package app.sqlite

import android.database.Cursor
import app.functions.FunctionMarkerR
import app.sqlquery.BindableQuery
import kotlin.jvm.internal.Lambda

class CallbackLambda(val callback: BindableQuery) :
    Lambda<Cursor?>(4), FunctionMarkerR {

}
