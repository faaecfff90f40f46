/*
 * Publishes one stored history entry and mirrors each stage of the exchange into that entry's
 * database record. onInit clears the stored times and response, onDataSent stamps the send time,
 * and onResponseReceived stores the reply's message and type. onInit and onDataSent touch the
 * record only when selectedConnections is null or a retry is pending; in every other case
 * onResponseReceived stores the reply without changing timestamps. reset sets retryPending when
 * exactly one returned connection is encrypted. autoCommit decides whether a response is awaited
 * and which callback refreshes the counters.
 */
package addin.pairing;

import android.database.SQLException;

import app.common.TaskHolder;
import app.connection.HistoryEnvironment;
import app.db.job.DetailedEntry;

import com.milerio.android.bluescanner.office.connections.ConnectionManager;
import com.milerio.android.bluescanner.office.connections.SheetConnection2;

public final class PublishRequest2 extends PublishRequest
{
    public final DetailedEntry     data;
    public final boolean           autoCommit;
    public       boolean           retryPending;

    public PublishRequest2(final DetailedEntry data, final boolean autoCommit)
    {
        this.data = data;
        this.autoCommit = autoCommit;
        retryPending = false;
    }

    @Override
    public int getType()
    {
        return RequestType.PUBLISH.ordinal();
    }

    @Override
    public void reset()
    {
        // Evaluated before super.reset() runs, so whatever the base reset changes cannot affect
        // it.
        retryPending = ConnectionManager.countEncrypted(connections) == 1;
        super.reset();
    }

    @Override
    public boolean requiresResponse()
    {
        // A request without autoCommit never requires a response.
        return autoCommit;
    }

    @Override
    public void onDataSent()
    {
        final HistoryEnvironment manager = this.manager;

        if (selectedConnections == null || retryPending)
        {
            // The in-memory entry is stamped first so that setSentReceivedTimes persists the new
            // send time.
            data.timestampSent = System.currentTimeMillis();

            // An SQLException from either database call is swallowed, so a failed write does not
            // stop the request.
            try
            {
                manager.dbManager.setSentReceivedTimes(data);

                // With autoCommit the change notification is sent later, from onResponseReceived.
                if (!autoCommit)
                {
                    // Without autoCommit, requiresResponse is false and no reply follows, so
                    // counters are refreshed now.
                    manager.dbManager.updateCountersAndNotify();
                }
            }
            catch (final SQLException e)
            {
                // ignore
            }
        }
    }

    @Override
    public void onResponseReceived()
    {
        final HistoryEnvironment manager = this.manager;
        final AddInResponse reply = getResult();
        if (reply != null)
        {
            final boolean responseIsError = (reply.type == ResponseType.ERROR);
            final app.db.job.ResponseType responseType;

            // Converts the add-in reply type to the database's own ResponseType; any type other
            // than ERROR or INFO is stored as INVALID.
            switch (reply.type)
            {
                case ERROR:
                {
                    responseType = app.db.job.ResponseType.ERROR;
                    break;
                }

                case INFO:
                {
                    responseType = app.db.job.ResponseType.INFO;
                    break;
                }

                default:
                {
                    responseType = app.db.job.ResponseType.INVALID;
                    break;
                }
            }

            // This is the complement of the stamping condition in onDataSent. It is true only when
            // connections were selected and no retry is pending, and then the entry's times are
            // left as they are.
            final boolean retry = (selectedConnections != null && !retryPending);
            final long oldTimestampSent, oldTimestampReceived;
            if (retry)
            {
                oldTimestampSent = 0;
                oldTimestampReceived = 0;
            }
            else
            {
                oldTimestampSent = data.timestampSent;
                // The receive time is taken now. Both old values are kept so the in-memory entry
                // can be restored after the record is written.
                oldTimestampReceived = System.currentTimeMillis();
                // Check response for KeyOutdated.
                boolean forwardFailed = responseIsError;
                // An outdated-key error does not count as a failed forward if any returned
                // connection is connected and has encryption enabled but has no updated keys yet.
                if (forwardFailed && reply.code == ResponseCode.E_PublicKeyOutdated)
                {
                    // The connections are iterated directly, so an E_PublicKeyOutdated reply must
                    // carry a non-null list.
                    for (final SheetConnection2 c : reply.connections)
                    {
                        // For example, one connection that is connected, encrypted and not flagged
                        // notKnownToClient clears forwardFailed, while a list whose connections
                        // are all disconnected leaves it true.
                        if (c.isConnected() && c.isEncryptionEnabled() && !c.notKnownToClient)
                        {
                            forwardFailed = false;
                        }
                    }
                }
                if (forwardFailed)
                {
                    // A failed forward is stored with both times zeroed, as if the entry had never
                    // been sent.
                    data.timestampSent = 0;
                    data.timestampReceived = 0;
                }
                else
                {
                    data.timestampReceived = oldTimestampReceived;
                }
            }

            data.response = reply.message;
            data.responseType = responseType;

            try
            {
                // The record receives the reply message and type together with whatever times were
                // set above.
                manager.dbManager.setSentReceivedTimes(data);

                if (autoCommit)
                {
                    manager.dbManager.updateCountersAndNotify();
                }
            }
            catch (final SQLException e)
            {
                // ignore
            }

            if (!retry)
            {
                // The zeroed times were meant only for the stored record, so the in-memory entry
                // gets its send and receive times back.
                data.timestampSent = oldTimestampSent;
                data.timestampReceived = oldTimestampReceived;
            }
        }
    }

    @Override
    public void onInit()
    {
        // onInit resets the stored entry only under the same condition in which onDataSent stamped
        // it.
        if (selectedConnections == null || retryPending)
        {
            data.timestampSent = 0;
            data.timestampReceived = 0;
            data.response = null;
            data.responseType = app.db.job.ResponseType.INVALID;
            try
            {
                manager.dbManager.setSentReceivedTimes(data);
            }
            catch (final SQLException sqle)
            {
                // ignore
            }
        }
    }

    @Override
    public String getActions()
    {
        return data.actions;
    }

    @Override
    public String getData()
    {
        return data.payload.getValue();
    }

    @Override
    public TaskHolder getUuid()
    {
        final TaskHolder holder = new TaskHolder(22, false);
        holder.target = data.uuid;
        holder.extra = null;
        return holder;
    }

    @Override
    public String getOptions()
    {
        return data.options;
    }

    @Override
    public long getTimestamp()
    {
        // The request is timed by the scan, not by the send.
        return data.timestampScan;
    }
}
