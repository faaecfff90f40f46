/*
 * Drives Google Play Billing for one activity through the IabManager's BillingClient. Every launch
 * and query first passes requireConnected, and the queries also need the manager's
 * serviceAvailable flag, read under the manager's lock. This object is the listener for both
 * queries: product details go straight back to IabManager.onProductDetailsResponse, while a
 * purchase history result either stores the newest record and refreshes the selection or
 * broadcasts an error. Purchase launches build BillingFlowParams for a single product, and
 * subscriptions add their first offer token and, optionally, a replaced purchase.
 */
package app.license2;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.BillingClient;

import app.logging.Logger;
import app.util.ExtraKeyBuilder;
import com.milerio.android.bluescanner.TApplicationBase;
import com.milerio.android.bluescanner.office.R;
import com.milerio.android.vending.billing.activity.IabListActivity_Base;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class PurchaseFlow implements ProductDetailsResponseListener, PurchaseHistoryResponseListener
{
    public static final Logger LOG = BillingManager.log;

    public final IabListActivity_Base activity;
    /**
     * billing and billingRef refer to the same IabManager; the methods here use billing.
     */
    public final IabManager billing;
    public final IabManager billingRef;

    /**
     * Taken from billing.app and used only to resolve localized error strings.
     */
    public final TApplicationBase app;

    public PurchaseFlow(
            IabManager billing,
            IabListActivity_Base activity
    )
    {
        this.app = billing.app;
        this.billing = billing;
        this.billingRef = billing;
        this.activity = activity;
    }

    /**
     * Returns the manager when it is connected. Otherwise it throws LicenseException with the
     * localized not-connected message, so callers stop before touching the BillingClient.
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

    public final void launchPurchaseProduct(ProductDetails productDetails)
            throws LicenseException
    {
        LOG.info("-- launchPurchase_Product: productDetails=%s", new Object[]{productDetails});
        // Connection is checked before any parameters are built, so a disconnected manager fails
        // with LicenseException rather than a billing error.
        IabManager manager = requireConnected();

        // setProductDetails takes the one-time offer's token, if any; build() throws
        // NullPointerException for a subscription without an offer token.
        BillingFlowParams.ProductDetailsParams.Builder productDetailsParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
        productDetailsParamsBuilder.setProductDetails(productDetails);

        BillingFlowParams.ProductDetailsParams productDetailsParams = productDetailsParamsBuilder.build();
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = java.util.Collections.singletonList(productDetailsParams);

        // A one-time purchase carries no subscription update; only the subscription path can put
        // an old purchase token here.
        BillingFlowParams.Builder billingFlowParamsBuilder = BillingFlowParams.newBuilder();
        billingFlowParamsBuilder.setProductDetailsParamsList(new ArrayList<>(productDetailsParamsList));
        BillingFlowParams billingFlowParams = billingFlowParamsBuilder.build();

        BillingClient client;
        // The client reference is read under the manager's monitor, the same lock that guards
        // serviceAvailable and productListResponse here. launchBillingFlow runs outside it, so the
        // lock is not held while the purchase screen starts.
        synchronized (manager)
        {
            client = manager.billingClient;
        }
        // activity is the Activity from which the Play purchase screen is launched.
        client.launchBillingFlow(this.activity, billingFlowParams);
    }

    public final void launchPurchaseSubscription(ProductDetails productDetails, Purchase oldPurchase)
            throws LicenseException
    {
        LOG.info("-- launchPurchase_Subscription: productDetails=%s", new Object[]{productDetails});
        LOG.info("--                              oldPurchase=%s", oldPurchase);
        IabManager manager = requireConnected();

        // Only the first subscription offer is used, so offers [A, B] send A's token. A null or
        // empty offer list leaves offerToken null, which the check below rejects with
        // IllegalArgumentException before build runs.
        List<ProductDetails.SubscriptionOfferDetails> selectedOffers = productDetails.getSubscriptionOfferDetails();
        String offerToken = selectedOffers != null && selectedOffers.size() > 0
                ? selectedOffers.get(0).getOfferToken()
                : null;

        BillingFlowParams.ProductDetailsParams.Builder productDetailsParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
        productDetailsParamsBuilder.setProductDetails(productDetails);

        if (TextUtils.isEmpty(offerToken))
        {
            throw new IllegalArgumentException("offerToken can not be empty");
        }
        // The first offer's token replaces any token set from the one-time offer above.
        productDetailsParamsBuilder.setOfferToken(offerToken);

        BillingFlowParams.ProductDetailsParams productDetailsParams = productDetailsParamsBuilder.build();
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = java.util.Collections.singletonList(productDetailsParams);

        BillingFlowParams.SubscriptionUpdateParams subscriptionUpdateParams = null;
        // An old purchase with a non-empty token makes this a replacement: its token is carried
        // with proration mode 1 (IMMEDIATE_WITH_TIME_PRORATION).
        if (oldPurchase != null && !TextUtils.isEmpty(oldPurchase.getPurchaseToken()))
        {
            String purchaseToken = oldPurchase.getPurchaseToken();

            subscriptionUpdateParams = BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                    .setOldPurchaseToken(purchaseToken)
                    .setReplaceProrationMode(1)
                    .build();
        }

        BillingFlowParams.Builder billingFlowParamsBuilder = BillingFlowParams.newBuilder();
        billingFlowParamsBuilder.setProductDetailsParamsList(new ArrayList<>(productDetailsParamsList));

        // When replacing, the old token and mode go with the flow.
        if (subscriptionUpdateParams != null)
        {
            billingFlowParamsBuilder.setSubscriptionUpdateParams(subscriptionUpdateParams);
        }
        BillingFlowParams billingFlowParams = billingFlowParamsBuilder.build();

        BillingClient client;
        // Same read-under-lock, launch-outside-lock order as launchPurchaseProduct.
        synchronized (manager)
        {
            client = manager.billingClient;
        }
        client.launchBillingFlow(this.activity, billingFlowParams);
    }

    /**
     * Hands the product-details result and list to IabManager.onProductDetailsResponse unchanged;
     * onProductDetailsResponse below delegates to it.
     */
    public final void onPurchasesUpdated(
            BillingResult billingResult,
            List list)
    {
        this.billing.onProductDetailsResponse(billingResult, list);
    }

    @Override
    public final void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list)
    {
        onPurchasesUpdated(billingResult, list);
    }

    @Override
    public final void onPurchaseHistoryResponse(
            BillingResult result,
            List<PurchaseHistoryRecord> purchaseHistoryRecords)
    {
        IabManager manager = this.billing;
        IabManager.log.info("-- onPurchaseHistoryResponse: result=%d - %s", new Object[]{result.getResponseCode(), result.getDebugMessage()});
        IabManager.log.info("--                            history=%s", purchaseHistoryRecords);
        // A null list is treated as failure. An empty but non-null list still counts as success,
        // so the loaded broadcast, the refresh and the products-updated broadcast all run with
        // productListResponse unchanged.
        if (purchaseHistoryRecords != null)
        {
            IabManager.log.info("-- query was successful");
            QueryBroadcaster notifier = manager.broadcaster;
            QueryBroadcaster.LOG.info("-- send broadcast: IAB_PURCHASE_HISTORY_LOADED", new Object[0]);
            Intent intent = new Intent(ExtraKeyBuilder.enumKey(LicenseEvent.IAB_PURCHASE_HISTORY_LOADED));
            // LocalBroadcastManager.sendBroadcast queues delivery to the main thread, so receivers
            // may run after the newest record below is stored.
            LocalBroadcastManager.getInstance(notifier.context).sendBroadcast(intent);

            synchronized (manager)
            {
                // keep the most recent purchase history record
                Iterator iter = purchaseHistoryRecords.iterator();
                while (iter.hasNext())
                {
                    PurchaseHistoryRecord entry = (PurchaseHistoryRecord) iter.next();
                    PurchaseHistoryRecord oldEntry = manager.productListResponse;
                    if (oldEntry == null)
                    {
                        manager.productListResponse = entry;
                    }
                    else
                    {
                        long oldTime = oldEntry.getPurchaseTime();
                        long entryTime = entry.getPurchaseTime();

                        // Only a strictly later purchase time wins, and a tie keeps the stored
                        // entry. The stored value persists across calls: with stored time 200,
                        // records at 150 and 180 leave 200 in place, while a record at 250
                        // replaces it.
                        if (oldTime < entryTime)
                        {
                            manager.productListResponse = entry;
                        }
                    }
                }
            }
            // The selection refresh and the products-updated broadcast run after the lock is
            // released and after the newest record has been stored.
            manager.refreshProductSelection();
            manager.broadcastProductsUpdated();
        }
        else
        {
            IabManager.log.info("-- query failed");
            // The localized template is filled with the billing debug message using the default
            // locale, and the error goes out through the manager's own broadcastError.
            String m = String.format(
                    Locale.getDefault(),
                    manager.app.getString(R.string.commons_billing_iab_error_query_purchase_history),
                    result.getDebugMessage());
            manager.broadcastError(m);
        }
    }

    public final void queryProductDetails()
            throws LicenseException
    {
        LOG.info("-- startQueryProductDetails", new Object[0]);
        IabManager manager = requireConnected();

        // serviceAvailable is read under the manager's lock. If it is false, LicenseException with
        // the setup-not-done message is thrown even though the client is connected.
        synchronized (manager)
        {
            if (!manager.serviceAvailable)
            {
                throw new LicenseException(this.app.getString(R.string.commons_billing_iab_error_setup_not_done));
            }
        }

        // A null or empty entry list skips the query entirely, so no callback and no broadcast
        // follow.
        ArrayList<ProductEntry> products = manager.getProductEntries();
        if (products != null && !products.isEmpty())
        {
            ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>();
            for (ProductEntry product : products)
            {
                // build() throws IllegalArgumentException for a missing id or type and for a
                // first_party product.
                QueryProductDetailsParams.Product.Builder productBuilder = QueryProductDetailsParams.Product.newBuilder();
                productBuilder.setProductType(product.productType);
                productBuilder.setProductId(product.productId);
                productList.add(productBuilder.build());
            }

            // build() throws IllegalArgumentException for an empty list or for products of more
            // than one type (play_pass_subs aside).
            QueryProductDetailsParams.Builder paramsBuilder = QueryProductDetailsParams.newBuilder();
            paramsBuilder.setProductList(productList);
            QueryProductDetailsParams queryProductDetailsParams = paramsBuilder.build();

            // Results arrive asynchronously in onProductDetailsResponse, because this object is
            // passed as the listener.
            manager.getClient().queryProductDetailsAsync(queryProductDetailsParams, this);
        }
    }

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

        // Only subscriptions are queried. productType becomes subs when subsIds is non-empty and
        // the manager reports ready; otherwise it stays null, so nothing is queried and no
        // callback or broadcast follows.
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
            BillingClient client = manager.getClient();

            // A client that is not ready, or a query that times out, reports its failure through
            // onPurchaseHistoryResponse with a null list, which takes the error broadcast path.
            client.queryPurchaseHistoryAsync(productType, this);
        }
    }
}
