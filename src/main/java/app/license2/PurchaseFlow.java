package app.license2;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.common.BarcodeList;
import app.common.CryptoUtil;
import app.connection.GrowableArray;
import app.logging.Logger;
import app.network.ConnectionPool;
import app.notification.NotificationType;
import app.scan.datawedge.ItemHandler;
import app.util.ExtraKeyBuilder;
import cloudsync.CreateSheetTask;
import com.milerio.android.bluescanner.TApplicationBase;
import com.milerio.android.bluescanner.office.R;
import com.milerio.android.vending.billing.activity.IabListActivity_Base;
import licensing.TaggedLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Launches purchase flows and queries product details and purchase history through one IabManager;
 * every entry point throws LicenseException unless connected.
 */
public final class PurchaseFlow
{
    public static final Logger LOG = SentReceivedTimes.LOG;

    public final IabListActivity_Base activity;
    public final IabManager billing;
    public final IabManager billingRef;

    public final TApplicationBase app;

    public PurchaseFlow(
            IabManager billing,
            IabListActivity_Base activity
    )
    {
        // billing and billingRef hold the same manager.
        this.app = billing.app;
        this.billing = billing;
        this.billingRef = billing;
        this.activity = activity;
    }

    /**
     * Checked first by every launch and query; the error text comes from the app's string
     * resources.
     */
    public final IabManager requireConnected()
            throws LicenseException
    {
        IabManager manager = this.billing;
        if (!manager.isConnected())
        {
            throw new LicenseException(this.app.getString(R.string.commons_billing_iab_error_not_connected));
        }
        return manager;
    }

    public final void launchPurchaseProduct(z4.h productDetails)
            throws LicenseException
    {
        LOG.info("-- launchPurchase_Product: productDetails=%s", new Object[]{productDetails});
        IabManager manager = requireConnected();

        // The string read from productDetails.a() becomes the builder's second field; it stays
        // null when a() or its string is null.
        CryptoUtil productDetailsParamsBuilder = new CryptoUtil(14);
        productDetailsParamsBuilder.first = productDetails;

        if (productDetails.a() != null)
        {
            productDetails.a().getClass();
            String str = productDetails.a().b;
            if (str != null)
            {
                productDetailsParamsBuilder.second = str;
            }
        }

        if (productDetailsParamsBuilder.first == null)
        {
            throw new NullPointerException("ProductDetails is required for constructing ProductDetailsParams.");
        }
        // If productDetails.i is non-null, the second field must have been set above, otherwise
        // this throws NullPointerException.
        if (((z4.h) productDetailsParamsBuilder.first).i != null && productDetailsParamsBuilder.second == null)
        {
            throw new NullPointerException("offerToken is required for constructing ProductDetailsParams for subscriptions.");
        }

        z4.b_2 productDetailsParams = new z4.b_2(productDetailsParamsBuilder);
        pa.e_2 productDetailsParamsList = pa.d_2.p(productDetailsParams);

        BarcodeList billingFlowParamsBuilder = new BarcodeList(14);
        // A one-time purchase attaches a builder with size 0 and no data; only the subscription
        // path can put an old purchase token here.
        GrowableArray subscriptionUpdateParamsBuilder = new GrowableArray(5);
        subscriptionUpdateParamsBuilder.size = 0;
        subscriptionUpdateParamsBuilder.shared = true;

        billingFlowParamsBuilder.second = subscriptionUpdateParamsBuilder;
        billingFlowParamsBuilder.first = new ArrayList<>(productDetailsParamsList);
        z4.c_2 billingFlowParams = billingFlowParamsBuilder.build();

        z4.a_2 client;
        // Only the read of billingClient holds the manager lock; the launch call runs after the
        // lock is released.
        synchronized (manager)
        {
            client = manager.billingClient;
        }
        client.e(this.activity, billingFlowParams);
    }

    public final void launchPurchaseSubscription(z4.h productDetails, z4.i_2 oldPurchase)
            throws LicenseException
    {
        LOG.info("-- launchPurchase_Subscription: productDetails=%s", new Object[]{productDetails});
        LOG.info("--                              oldPurchase=%s", oldPurchase);
        IabManager manager = requireConnected();

        // Only the first offer's token is used; a null or empty offer list leaves it null, and the
        // empty check below throws IllegalArgumentException.
        List selectedOffers = productDetails.i;
        String offerToken = selectedOffers != null && selectedOffers.size() > 0
                ? ((z4.g_2) selectedOffers.get(0)).a
                : null;

        CryptoUtil productDetailsParamsBuilder = new CryptoUtil(14);
        productDetailsParamsBuilder.first = productDetails;

        if (productDetails.a() != null)
        {
            productDetails.a().getClass();
            String str = productDetails.a().b;
            if (str != null)
            {
                productDetailsParamsBuilder.second = str;
            }
        }
        if (TextUtils.isEmpty(offerToken))
        {
            throw new IllegalArgumentException("offerToken can not be empty");
        }
        // The first offer's token replaces any string set from productDetails.a() above.
        productDetailsParamsBuilder.second = offerToken;

        if (productDetailsParamsBuilder.first == null)
        {
            throw new NullPointerException("ProductDetails is required for constructing ProductDetailsParams.");
        }
        if (((z4.h) productDetailsParamsBuilder.first).i != null && offerToken == null)
        {
            throw new NullPointerException("offerToken is required for constructing ProductDetailsParams for subscriptions.");
        }

        z4.b_2 productDetailsParams = new z4.b_2(productDetailsParamsBuilder);
        pa.e_2 productDetailsParamsList = pa.d_2.p(productDetailsParams);

        NotificationType subscriptionUpdateParams = null;
        // An old purchase with a non-empty token makes this a replacement: its token is carried
        // with code 1.
        if (oldPurchase != null && !TextUtils.isEmpty(oldPurchase.b()))
        {
            String purchaseToken = oldPurchase.b();

            boolean hasPurchaseToken = !(TextUtils.isEmpty(purchaseToken) && TextUtils.isEmpty(null));
            boolean hasOriginalJson = !TextUtils.isEmpty(null);
            if (hasPurchaseToken && hasOriginalJson)
            {
                throw new IllegalArgumentException(
                        "Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
            }
            if (!hasPurchaseToken && !hasOriginalJson)
            {
                throw new IllegalArgumentException(
                        "Old SKU purchase information(token/id) or original external transaction id must be provided.");
            }

            subscriptionUpdateParams = new NotificationType();
            subscriptionUpdateParams.text = purchaseToken;
            subscriptionUpdateParams.code = 1;
        }

        BarcodeList billingFlowParamsBuilder = new BarcodeList(14);
        GrowableArray subscriptionUpdateParamsBuilder = new GrowableArray(5);
        subscriptionUpdateParamsBuilder.size = 0;
        subscriptionUpdateParamsBuilder.shared = true;

        billingFlowParamsBuilder.first = new ArrayList<>(productDetailsParamsList);
        billingFlowParamsBuilder.second = subscriptionUpdateParamsBuilder;

        // When replacing, a fresh builder with the old token and code takes the place of the empty
        // default set just above.
        if (subscriptionUpdateParams != null)
        {
            GrowableArray subX = new GrowableArray(5);
            subX.data = subscriptionUpdateParams.text;
            subX.size = subscriptionUpdateParams.code;
            billingFlowParamsBuilder.second = subX;
        }
        z4.c_2 billingFlowParams = billingFlowParamsBuilder.build();

        z4.a_2 client;
        synchronized (manager)
        {
            client = manager.billingClient;
        }
        client.e(this.activity, billingFlowParams);
    }

    /**
     * Passes the result and the list straight to the manager's onProductDetailsResponse.
     */
    public final void onPurchasesUpdated(
            z4.d_2 billingResult,
            ArrayList list)
    {
        this.billing.onProductDetailsResponse(billingResult, list);
    }

    /**
     * A null record list means the query failed, and an error formatted with result.b is
     * broadcast; otherwise the history-loaded broadcast goes out before the newest record is
     * chosen.
     */
    public final void onPurchaseHistoryResponse(
            z4.d_2 result,
            ArrayList purchaseHistoryRecords)
    {
        IabManager manager = this.billing;
        IabManager.log.info("-- onPurchaseHistoryResponse: result=%d - %s", new Object[]{result.a, result.b});
        IabManager.log.info("--                            history=%s", purchaseHistoryRecords);
        if (purchaseHistoryRecords != null)
        {
            IabManager.log.info("-- query was successful");
            QueryBroadcaster notifier = manager.broadcaster;
            QueryBroadcaster.LOG.info("-- send broadcast: IAB_PURCHASE_HISTORY_LOADED", new Object[0]);
            Intent intent = new Intent(ExtraKeyBuilder.enumKey(LicenseEvent.IAB_PURCHASE_HISTORY_LOADED));
            LocalBroadcastManager.getInstance(notifier.context).sendBroadcast(intent);

            // The record with the largest purchaseTime is kept, also compared against one already
            // stored from earlier calls; on equal times the stored one stays. Example: stored
            // 1000, entries 900 and 1500 leave 1500.
            synchronized (manager)
            {
                // keep the most recent purchase history record
                Iterator iter = purchaseHistoryRecords.iterator();
                while (iter.hasNext())
                {
                    z4.j_2 entry = (z4.j_2) iter.next();
                    z4.j_2 oldEntry = manager.productListResponse;
                    if (oldEntry == null)
                    {
                        manager.productListResponse = entry;
                    }
                    else
                    {
                        long oldTime = oldEntry.c.optLong("purchaseTime");
                        long entryTime = entry.c.optLong("purchaseTime");

                        if (oldTime < entryTime)
                        {
                            manager.productListResponse = entry;
                        }
                    }
                }
            }
            // Selection refresh and the products-updated broadcast run after the lock is released.
            manager.refreshProductSelection();
            manager.broadcastProductsUpdated();
        }
        else
        {
            IabManager.log.info("-- query failed");
            String m = String.format(
                    Locale.getDefault(),
                    manager.app.getString(R.string.commons_billing_iab_error_query_purchase_history),
                    result.b);
            manager.broadcastError(m);
        }
    }

    /**
     * Does nothing when there are no product entries. Otherwise every entry needs a non-null id
     * and type and must not be of type first_party.
     */
    public final void queryProductDetails()
            throws LicenseException
    {
        LOG.info("-- startQueryProductDetails", new Object[0]);
        IabManager manager = requireConnected();

        // Connection alone is not enough: without serviceAvailable set, this throws
        // LicenseException.
        synchronized (manager)
        {
            if (!manager.serviceAvailable)
            {
                throw new LicenseException(this.app.getString(R.string.commons_billing_iab_error_setup_not_done));
            }
        }

        ArrayList<ProductEntry> products = manager.getProductEntries();
        if (products != null && !products.isEmpty())
        {
            ArrayList<z4.k> productList = new ArrayList<>();
            for (ProductEntry product : products)
            {
                TaggedLog productBuilder = new TaggedLog();
                productBuilder.prefix = product.productType;
                productBuilder.tag = product.productId;
                if ("first_party".equals(productBuilder.prefix))
                {
                    throw new IllegalArgumentException("Serialized doc id must be provided for first party products.");
                }
                if (productBuilder.tag == null)
                {
                    throw new IllegalArgumentException("Product id must be provided.");
                }
                if (productBuilder.prefix == null)
                {
                    throw new IllegalArgumentException("Product type must be provided.");
                }
                productList.add(new z4.k(productBuilder));
            }

            ConnectionPool paramsBuilder = new ConnectionPool(14, false);
            if (productList.isEmpty())
            {
                throw new IllegalArgumentException("Product list cannot be empty.");
            }
            HashSet productTypes = new HashSet();
            Iterator productListIter = productList.iterator();
            while (productListIter.hasNext())
            {
                z4.k pr = (z4.k) productListIter.next();
                // Every b value other than play_pass_subs goes into a set; more than one distinct
                // value throws IllegalArgumentException.
                if (!"play_pass_subs".equals(pr.b))
                {
                    productTypes.add(pr.b);
                }
            }
            if (productTypes.size() > 1)
            {
                throw new IllegalArgumentException("All products should be of the same product type.");
            }
            paramsBuilder.first = com.google.android.gms.internal.play_billing.c0_2.t(productList);
            if (paramsBuilder.first == null)
            {
                throw new IllegalArgumentException("Product list must be set to a non empty list.");
            }
            x.n_2 queryProductDetailsParams = new x.n_2(paramsBuilder);

            manager.getClient().f(queryProductDetailsParams, this);
        }
    }

    /**
     * Queries only when subscription ids exist and the manager is ready, and then only for type
     * subs; otherwise it returns without any callback.
     */
    public final void queryPurchaseHistory()
            throws LicenseException
    {
        LOG.info("-- startQueryPurchaseHistory", new Object[0]);
        IabManager manager = requireConnected();

        synchronized (manager)
        {
            if (!manager.serviceAvailable)
            {
                throw new LicenseException(this.app.getString(R.string.commons_billing_iab_error_setup_not_done));
            }
        }

        String productType = null;
        if (!this.billing.subsIds.isEmpty())
        {
            if (this.billing.isReady())
            {
                productType = "subs";
            }
        }
        if (productType != null)
        {
            z4.a_2 client = manager.getClient();
            client.getClass();

            // When the client check fails, the failure is reported at once through
            // onPurchaseHistoryResponse with a null list, which takes the error broadcast path.
            if (!client.d())
            {
                z4.d_2 failure = z4.x_2.k;
                client.A(2, 11, failure);
                this.onPurchaseHistoryResponse(failure, null);
            }
            else if (z4.a_2.h(
                    new CreateSheetTask(4, client, this, productType),
                    30000L,
                    new ItemHandler(26, client, this),
                    client.y(),
                    client.l()) == null)
            {
                // A null return from the scheduling call is likewise reported at once as a failure
                // with a null list.
                z4.d_2 failureResult = client.i();
                client.A(25, 11, failureResult);
                this.onPurchaseHistoryResponse(failureResult, null);
            }
        }
    }
}
