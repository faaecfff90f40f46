/*
 * Sends license and billing events as local broadcasts within the app's process. Each event's
 * action string comes from ExtraKeyBuilder.enumKey, so receivers must register for the same key.
 * Every sender logs before broadcasting, and broadcastError also attaches its message as an extra.
 */
package app.license2;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.milerio.android.TApplication;

import app.logging.Logger;
import app.util.ExtraKeyBuilder;

public final class QueryBroadcaster
{
    public static final Logger LOG = BillingManager.log;

    /**
     * The application context outlives any single activity, so the broadcaster can be kept for the
     * app's lifetime.
     */
    public final Context context;

    /**
     * Built by ExtraKeyBuilder.classKey from this class and the suffix ERROR_MSG.
     */
    public static final String errorMsg = ExtraKeyBuilder.classKey(QueryBroadcaster.class, "ERROR_MSG");

    public QueryBroadcaster(TApplication app)
    {
        this.context = app.getApplicationContext();
    }

    /**
     * Does the same as send with IAB_QUERY_STARTED, but logs a fixed message instead of the event.
     */
    public final void sendIabQueryStarted()
    {
        LOG.info("-- send broadcast: IAB_QUERY_STARTED", new Object[0]);
        Intent intent = new Intent(ExtraKeyBuilder.enumKey(LicenseEvent.IAB_QUERY_STARTED));
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    }

    public final void sendMoasQueryStarted()
    {
        LOG.info("-- send broadcast: MOAS_QUERY_STARTED", new Object[0]);
        Intent intent = new Intent(ExtraKeyBuilder.enumKey(LicenseEvent.MOAS_QUERY_STARTED));
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    }

    /**
     * Shared by the single-event senders: it logs the event, then broadcasts an Intent with no
     * extras whose action is the event's key.
     */
    private void send(LicenseEvent event)
    {
        LOG.info("-- send broadcast: %s", event);
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(new Intent(ExtraKeyBuilder.enumKey(event)));
    }

    public final void sendProductDetailsLoadedUpdated()
    {
        send(LicenseEvent.IAB_PRODUCT_DETAILS_LOADED_OR_UPDATED);
    }

    public final void sendMoasLicenseApplied()
    {
        send(LicenseEvent.MOAS_LICENSE_APPLIED);
    }

    public final void sendIabPurchasesLoaded()
    {
        send(LicenseEvent.IAB_PURCHASES_LOADED);
    }

    public final void sendIabPurchasesUpdated()
    {
        send(LicenseEvent.IAB_PURCHASES_UPDATED);
    }

    public final void sendIabPurchaseConsumed()
    {
        send(LicenseEvent.IAB_PURCHASE_CONSUMED);
    }

    public final void sendIabPurchaseAcknowledged()
    {
        send(LicenseEvent.IAB_PURCHASE_ACKNOWLEDGED);
    }

    /** Broadcasts an error with its message, which the billing and licensing receiver hands on. */
    public final void broadcastError(String message)
    {
        LOG.info("-- send broadcast: ERROR %s", message);
        Intent intent = new Intent(ExtraKeyBuilder.enumKey(LicenseEvent.ERROR));
        // The message is stored under BillingAndLicensingBroadcast.ERROR_MSG_KEY rather than
        // errorMsg, so receivers must read that key.
        intent.putExtra(com.milerio.android.vending.billing.BillingAndLicensingBroadcast.ERROR_MSG_KEY, message);
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    }
}
