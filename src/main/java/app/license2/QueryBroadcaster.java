package app.license2;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.milerio.android.TApplication;

import app.logging.Logger;
import app.util.ExtraKeyBuilder;

/**
 * Sends local broadcasts, which stay inside this app's process, announcing that a billing or MOAS
 * query has begun.
 */
public final class QueryBroadcaster
{
    public static final Logger LOG = SentReceivedTimes.LOG;

    public final Context context;

    public static final String errorMsg = ExtraKeyBuilder.classKey(QueryBroadcaster.class, "ERROR_MSG");

    public QueryBroadcaster(TApplication app)
    {
        // The application context is kept so the broadcaster does not hold on to any activity.
        this.context = app.getApplicationContext();
    }

    public final void sendIabQueryStarted()
    {
        LOG.info("-- send broadcast: IAB_QUERY_STARTED", new Object[0]);
        Intent intent = new Intent(ExtraKeyBuilder.enumKey(BroadcastAction.IAB_QUERY_STARTED));
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    }

    public final void sendMoasQueryStarted()
    {
        LOG.info("-- send broadcast: MOAS_QUERY_STARTED", new Object[0]);
        Intent intent = new Intent(ExtraKeyBuilder.enumKey(BroadcastAction.MOAS_QUERY_STARTED));
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    }
}
