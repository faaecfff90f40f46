package app.license2;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.milerio.android.bluescanner.TApplicationBase;
import com.milerio.android.bluescanner.office.R;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.ConsumeParams;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;


import app.logging.Logger;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Wrapper around the in-app billing client.
 */
public abstract class IabManager implements PurchasesUpdatedListener, BillingClientStateListener,
        PurchasesResponseListener, ConsumeResponseListener, AcknowledgePurchaseResponseListener {

    /**
     * Shares the BillingManager logger, so billing output from both classes goes to one log.
     */
    public static final Logger log = BillingManager.log;

    // the application
    public final TApplicationBase app;

    // setup -> eval this to check if service is available
    public boolean serviceAvailable;

    // this is set when the setup is started
    public BillingClient billingClient;
    // this is set after the first successful setup.
    public boolean startupDone;

    /**
     * Stays null until startup(); onProductDetailsResponse and refreshProductSelection read it, so
     * they must not run before startup.
     */
    public Purchases licenseState;
    /**
     * Starts with no inventory and timestamp -1; startup registers this manager as its inventory
     * and dispose resets it.
     */
    public final PurchaseValidator queryState;

    /**
     * These three lists stay null until loadProductLists; startQueryPurchases and
     * getOwnedProductIds read them, so both need startup to have run first.
     */
    public ArrayList allProductIds; // list of all product ids.
    public ArrayList inAppIds;
    public ArrayList subsIds;
    // stores information about all app products
    public final HashMap productDetailsMap;
    // stores all acknowledged purchase token, may be empty
    public final HashMap acknowledgedPurchases;
    // contains a list of owned products as IDs (used to mark upgrades and update eligibility).
    public PurchaseHistoryRecord productListResponse;

    /**
     * Window of 1000 * 60 * 60 = 3,600,000 ms (one hour); it is marked only when a purchase query
     * returns 0 or 7.
     */
    public final BackoffTimer queryThrottle;
    public final QueryBroadcaster broadcaster; // sends local broadcasts
    public final BillingManager listener;
    public final ExecutorService worker; // single threaded worker that handles processing of purchases
    /**
     * A new processing task is submitted only when this is null, done or cancelled; a call made
     * while a task is still running does not queue its purchases.
     */
    public Future pendingTask; // max size 1 - this is set while checking for purchases
    /**
     * Guarded by this object's monitor; read and written through the synchronized isProcessing and
     * setProcessing.
     */
    public boolean processing;

    /**
     * @param app the application instance.
     * @param listener the callback, errors and result sent to listener as callback.
     */
    public IabManager(TApplicationBase app, BillingManager listener) {
        this.app = app;
        // True only when the availability check returns 0; a later failed setup can clear it
        // again.
        this.serviceAvailable = (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this.app) == 0);
        this.billingClient = null;
        this.startupDone = false;
        this.licenseState = null;
        PurchaseValidator validator = new PurchaseValidator();
        validator.inventory = null;
        validator.expiryTime = -1L;
        validator.errorMessage = null;
        this.queryState = validator;
        // list of all product IDs in store. Initialized later.
        this.allProductIds = null; // this is set in setup.
        this.inAppIds = null;
        this.subsIds = null;
        // allocate storage for the data
        this.productDetailsMap = new HashMap();
        this.acknowledgedPurchases = new HashMap();
        this.productListResponse = null;
        // set timer in ms
        this.queryThrottle = new BackoffTimer(1000 * 60 * 60, 0); // 1h
        // single threaded worker for processing purchases
        this.worker = Executors.newSingleThreadExecutor();
        this.pendingTask = null; // this is set while checking for purchases
        this.processing = false; // set to true while checking for purchases
        // broadcasts updates and error messages
        this.broadcaster = new QueryBroadcaster(this.app);
        // needed for callbacks
        this.listener = listener;
    }

    /**
     * Disposes of billingClient.  You can call it only if billingClient is already set.
     */
    public final synchronized void dispose() {
        log.info("-- shutdown");
        // Does nothing when no client exists. Nulling the client makes isConnected false, so a
        // later startup() builds and connects a new one.
        if (this.isConnected()) {
            log.info("-- shutdown IAB Client");
            // clean up the whole context once we are done.
            billingClient.endConnection();
            billingClient = null;
            if (pendingTask != null) {
                // cancel(true) interrupts the running task, but the worker executor stays alive,
                // so the manager can be started again.
                pendingTask.cancel(true);
            }
            queryState.setKey(null);
        }
    }

    /**
     * Returns the subscription IDs found in the last history record, or an empty list when there
     * is no record; subsIds must already be loaded.
     */
    public final synchronized ArrayList getOwnedProductIds() {
        ArrayList result = new ArrayList();
        if (this.productListResponse != null) {
            ArrayList owned = new ArrayList();
            PurchaseHistoryRecord history = this.productListResponse;

            owned.addAll(history.getProducts());

            // check the list of subscriptions
            ArrayList checkIds = subsIds;
            // Only subscription IDs are kept. Example: history ["a", "s1"] with subsIds ["s1"]
            // gives ["s1"].
            for (Object successful : owned) {
                if (checkIds.contains(successful)) {
                    // found one - return success.
                    result.add(successful);
                }
            }
        }
        return result;
    }

    /**
     * Pass list of products bought in the current context
     * and the list of all IDs of upgraded products as upgradeIds.
     * The eligibility is updated only if there are subscriptions.
     */
    public static void updateProductFlags(HashMap productMap,
                                          ArrayList purchasesList,
                                          ArrayList upgradeIds) {
        HashMap map = productMap;

        // A set is used so that each entry's lookup is a single contains call.
        HashSet successful = new HashSet(purchasesList);

        boolean anySubs = false;
        boolean anyActiveSubscription = false;
        // First pass: selected is true when the product's ID is among the purchases; null entries
        // are skipped.
        for (Object value : map.values()) {
            ProductDetailsEntry entry = (ProductDetailsEntry) value;
            if (entry != null) {
                boolean isActive = successful.contains(entry.details.getProductId());
                entry.selected = isActive;
                // update list flags
                boolean isSubs = entry.type == ProductType.SUBSCRIPTION;
                anySubs |= isSubs;
                anyActiveSubscription |= (isActive && isSubs);
            }
        }

        // Without any subscription product, the eligible flags keep whatever values they already
        // had.
        if (anySubs == true) {
            // update eligibility only if there are subscriptions
            for (Object value : map.values()) {
                ProductDetailsEntry entry = (ProductDetailsEntry) value;
                boolean isUpgrade = upgradeIds.contains(entry.details.getProductId());
                // Eligible means listed as an upgrade and no subscription is active. Example:
                // upgradeIds ["s1"] with no active subscription makes s1 eligible; any active
                // subscription clears it.
                entry.eligible = (isUpgrade == true) && !anyActiveSubscription;
            }
        }
    }

    /**
     * Returns the entries of all products of the app.
     */
    public abstract ArrayList getProductEntries();

    /**
     * Returns the store key.
     */
    public abstract String getStoreKey();

    public final synchronized boolean isProcessing() {
        return this.processing;
    }

    public final synchronized boolean isAcknowledged(Purchase purchase) {
        // An unacknowledged purchase falls back to the in-memory token map.
        boolean foundOnDevice = purchase.isAcknowledged();
        // if not found on device - check the acknowledge list in memory
        if (foundOnDevice == false) {
            Object token = purchase.getPurchaseToken();
            foundOnDevice = this.acknowledgedPurchases.containsKey(token);
        }
        return foundOnDevice;
    }

    public final synchronized boolean isConnected() {
        // Connected only means a client object exists, not that setup finished;
        // startQueryPurchases also checks the client's own isReady.
        return this.billingClient != null;
    }

    /**
     * Sends broadcast to inform the app that product details have changed.
     */
    public final void broadcastProductsUpdated() {
        this.broadcaster.sendProductDetailsLoadedUpdated();
    }

    // #### callbacks ####

    /**
     * Called after query for in-app product details is finished.
     */
    public final void onProductDetailsResponse(BillingResult result, List productDetailsList) {
        log.info("-- onProductDetailsResponse: result=%d - %s", result.getResponseCode(), result.getDebugMessage());
        log.info("--                           productDetailsList=%s", productDetailsList);
        switch (result.getResponseCode()) {
            case 0:
                log.info("-- details loaded");
                // callback
                log.info("-- onIabProductDetailsLoaded: productDetailsList=%s", productDetailsList);

                HashMap details, map;
                map = new HashMap(); // result
                details = new HashMap();
                // If two details share a productId, the later one replaces the earlier.
                for (Object value : productDetailsList) {
                    ProductDetails item = (ProductDetails) value;
                    details.put(item.getProductId(), item);
                }
                log.info("-- mapDetails=%s", details);

                // map the product entries to the loaded details
                int idxCount = 0;
                ArrayList products = getProductEntries();
                // The order comes from getProductEntries, and the index counts only matched
                // products. Example: entries A, B, C with details only for A and C give A index 0
                // and C index 1.
                for (Object id : products) {
                    ProductEntry entry = (ProductEntry) id;
                    String productId = entry.productId;
                    ProductDetails detail = (ProductDetails) details.get(productId);
                    if (detail != null) {
                        ProductDetailsEntry detailEntry = new ProductDetailsEntry(detail, idxCount);
                        map.put(productId, detailEntry);
                        idxCount++;
                    }
                }
                // note the products have been filtered when mapped
                log.info("-- mapResult=%s", map);
                // update selection and eligibility flags
                updateProductFlags(map, licenseState.getPurchases(), getOwnedProductIds());
                synchronized (this) {
                    // putAll merges, so entries from earlier responses that are absent from this
                    // one remain in the map.
                    this.productDetailsMap.putAll(map);
                }
                broadcastProductsUpdated();
                break;
            case 1:
                // user canceled
                log.info("-- user canceled");
                break;
            case -1:
                // store disconnected - ignore callback
                log.info("-- disconnected");
                break;
            default:
                // notify owner
                this.listener.onIabProductDetailsQueryFailed(String.format(Locale.getDefault(),
                        this.app.getString(R.string.commons_billing_iab_error_query_inventory),
                        result.getDebugMessage()));
                break;
        }
    }

    /**
     * Receiver for the query for owned purchases.
     * <p>The received purchases are processed in any case.
     */
    public final void onQueryPurchasesResponse(BillingResult result, List purchases) {
        log.info("-- onQueryPurchasesResponse: result=%d - %s", result.getResponseCode(), result.getDebugMessage());
        log.info("--                           purchases=%s", purchases);

        // The action is always LOAD_PURCHASES, and the delivered purchases are processed for every
        // response code, including errors and disconnects.
        PurchaseAction action = PurchaseAction.LOAD_PURCHASES;
        switch (result.getResponseCode()) {
            case 0:
            // Code 7 (already owned) counts as a successful query for the throttle.
            case 7:
                log.info("-- query was successful");
                long clock = System.currentTimeMillis();
                synchronized (this) {
                    this.queryThrottle.markChecked(clock);
                }
                break;
            case 1:
                log.info("-- user canceled");
                break;
            case -1:
                // store disconnected - ignore callback
                log.info("-- disconnected");
                break;
            default:
                // non-critical exception - broadcast it and go on.
                String msg = String.format(Locale.getDefault(),
                        this.app.getString(R.string.commons_billing_iab_error_start_query_owned_item));
                broadcastError(msg);
                break;
        }
        // process results
        processPurchases(action, purchases);
    }

    /**
     * Receiver for consume request.
     */
    public final void onConsumeResponse(BillingResult result, String purchaseToken) {
        log.info("-- onConsumeResponse: result=%d - %s", result.getResponseCode(), result.getDebugMessage());
        log.info("--                    purchaseToken=%s", purchaseToken);

        switch (result.getResponseCode()) {
            case 0: {
                log.info("-- purchase consumed");
                // do not process results - send broadcast
                log.info("-- onIabPurchaseConsumed: purchaseToken=%s", purchaseToken);
                log.info("--                        result: %d - %s", result.getResponseCode(), result.getDebugMessage());

                // A consumed purchase is not reprocessed here; only the broadcast is sent.
                this.broadcaster.sendIabPurchaseConsumed();
                break;
            }
            case 1:
                log.info("-- user canceled");
                break;
            case -1:
                // store disconnected - ignore callback
                log.info("-- disconnected");
                break;
            default:
                // broadcast error
                String msg = String.format(this.app.getString(R.string.commons_billing_iab_error_consume_purchase),
                        result.getDebugMessage());
                broadcastError(msg);
                break;
        }
    }

    /**
     * Receiver for acknowledge purchase request.
     */
    public final void onAcknowledgePurchaseResponse(BillingResult result) {
        log.info("-- onAcknowledgePurchaseResponse: result=%d - %s", result.getResponseCode(), result.getDebugMessage());

        switch (result.getResponseCode()) {
            case 0: {
                log.info("-- purchase acknowledged");
                // do not process results - send broadcast
                log.info("-- onIabPurchaseAcknowledged");
                this.broadcaster.sendIabPurchaseAcknowledged();
                break;
            }
            case 1:
                log.info("-- user canceled");
                break;
            case -1:
                // store disconnected - ignore callback
                log.info("-- disconnected");
                break;
            default:
                // broadcast error
                String msg = String.format(this.app.getString(R.string.commons_billing_iab_error_acknowledge_purchase),
                        result.getDebugMessage());
                broadcastError(msg);
                break;
        }
    }

    /**
     * Receiver for setup response.
     */
    public final void onBillingServiceDisconnected() {
        log.info("-- billing service disconnected");
    }

    public final void onBillingSetupFinished(BillingResult result) {
        log.info("-- onBillingSetupFinished: result=%d - %s", result.getResponseCode(), result.getDebugMessage());

        switch (result.getResponseCode()) {
            case 0: {
                log.info("-- Setup finished successfully");
                // Only the first successful setup runs the initial purchase query; later
                // successful reconnects skip it.
                if (markSetupStarted()) {
                    this.listener.onIabInitialSetupFinished();
                    // -- execute startup if setup is called first time
                    try {
                        log.info("-- onIabInitialSetupFinished");
                        // Can throw if the client is not ready; the exception is turned into a
                        // broadcast error.
                        startQueryPurchases();
                    } catch (LicenseException e) {
                        broadcastError(e.getMessage());
                    }
                }
                break;
            }
            // A disconnect reports the error but leaves serviceAvailable unchanged.
            case -1:
                // store disconnected
                log.info("-- disconnected");
                String msg = String.format(this.app.getString(R.string.commons_billing_iab_error_setup),
                        result.getDebugMessage());
                broadcastError(msg);
                break;
            // Every unlisted code marks billing unavailable and then falls through to the same
            // broadcast as code 5; code 5 itself keeps availability.
            default:
                // mark billing as unavailable
                synchronized (this) {
                    this.serviceAvailable = false;
                }
                // fall through
            case 5:
                // broadcast error
                String error = String.format(this.app.getString(R.string.commons_billing_iab_error_setup),
                        result.getDebugMessage());
                broadcastError(error);
                break;
        }
    }

    /**
     * Receiver for purchase updates.
     */
    public final void onPurchasesUpdated(BillingResult result, List purchases) {
        log.info("-- onPurchasesUpdated: result=%d - %s", result.getResponseCode(), result.getDebugMessage());
        log.info("--                     purchases=%s", purchases);

        // error output
        String message;

        try {
            // after buying - process the product immediately
            switch (result.getResponseCode()) {
                case 0:
                    // -- attach processing task. processMode informs what data will be selected inside of the task
                    log.info("-- purchased have been updated");
                    // A null purchase list with code 0 is ignored.
                    if (purchases != null) {
                        processPurchases(PurchaseAction.PURCHASES_UPDATED, purchases);
                    }
                    break;
                case 7: {
                    // reload purchases
                    log.info("-- already owned");
                    // Code 7 re-queries owned purchases instead of using the delivered list; a
                    // LicenseException from this is caught below.
                    this.startQueryPurchases();
                    break;
                }
                case 1:
                    log.info("-- user canceled");
                    break;
                case -1:
                    // store disconnected - ignore callback
                    log.info("-- disconnected");
                    break;
                default:
                    // broadcast error
                    message = String.format(Locale.getDefault(),
                            this.app.getString(R.string.commons_billing_iab_error_query_owned_item),
                            result.getDebugMessage());
                    broadcastError(message);
                    break;
            }
        } catch (LicenseException e) {
            broadcastError(e.getMessage());
        }
    }

    // in-app purchase management - start

    /**
     * Starts the query for owned purchases: subscriptions if there are any and they are supported,
     * otherwise in-app products.
     *
     * @throws LicenseException if the billing client is not set up
     */
    public final void startQueryPurchases() throws LicenseException {
        log.info("-- startQueryPurchases");
        // Throws before touching the processing flag when there is no client or the client is not
        // ready.
        if (!this.isConnected() || !this.billingClient.isReady()) {
            throw new LicenseException(this.app.getString(R.string.commons_billing_iab_error_setup_not_done));
        }
        // The processing flag is set before the query and is cleared only through broadcastError.
        setProcessing(true);
        this.broadcaster.sendIabQueryStarted();

        String productType;
        // Subscriptions are preferred, and only one product type is queried per call. With no IDs
        // in either list, no query is made and the processing flag stays set.
        if (!this.subsIds.isEmpty() && isReady()) {
            productType = "subs";
        } else if (!this.inAppIds.isEmpty()) {
            productType = "inapp";
        } else {
            productType = null;
        }
        if (productType != null) {
            this.billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(productType).build(), this);
        }
    }

    /**
     * Queries the purchases when forced by the user, when the query throttle has expired or when
     * a query is pending.
     */
    public final void query(boolean bForcedByUser) throws LicenseException {
        final boolean due;
        synchronized (this) {
            due = bForcedByUser || this.queryThrottle.isDue() || this.queryThrottle.pending;
        }
        if (due)
            startQueryPurchases();
    }

    /**
     * Starts validation for a list of purchases and setups listeners and observables.
     *
     * @param action    the update type that will guide current processPurchases task
     * @param purchases a list of purchases
     */
    public final void processPurchases(PurchaseAction action, List purchases) {
        log.info("-- processPurchases: processMode=%s.", action);
        log.info("--                   purchases: %s", purchases);

        // notify the listener
        this.listener.onIabStartProcessingPurchases();
        // disable and notify
        if (setProcessing(true) == true) {
            this.broadcaster.sendIabQueryStarted();
        }

        // route to worker. There can only be one active worker.
        if ((pendingTask == null) || (pendingTask.isDone()) || (pendingTask.isCancelled())) {
            ProcessPurchasesTask task = new ProcessPurchasesTask(this, action, purchases);
            pendingTask = worker.submit(task);
        }
    }

    public final synchronized boolean setProcessing(boolean processing) {
        // Returns whether the value actually changed, which callers use to avoid duplicate
        // broadcasts.
        boolean changed = this.processing != processing;
        this.processing = processing;
        return changed;
    }

    /**
     * Broadcasts an error.
     */
    public final void broadcastError(String error) {
        // The flag is cleared before the listener is notified, so the listener already sees
        // processing as false.
        setProcessing(false);
        // notify the listener before broadcasting
        this.listener.onIabProcessingError();
        // broadcast error
        this.broadcaster.broadcastError(error);
    }

    /**
     * Adds a purchase token to set of acknowledged purchases.
     */
    public final synchronized void addToAcknowledged(Purchase purchase) {
        // Keyed by purchase token; the first purchase stored for a token is the one kept.
        if (this.acknowledgedPurchases.containsKey(purchase.getPurchaseToken()) == false) {
            log.info("-- addToAcknowledgedPurchases: purchase=%s", purchase);
            Object token = purchase.getPurchaseToken();
            this.acknowledgedPurchases.put(token, purchase);
        }
    }

    /**
     * Removes a purchase token from the set of acknowledged purchases.
     */
    public final synchronized void removeFromAcknowledged(Purchase purchase) {
        if (this.acknowledgedPurchases.containsKey(purchase.getPurchaseToken()) == true) {
            log.info("-- removeFromAcknowledgedPurchases: purchase=%s", purchase);
            Object token = purchase.getPurchaseToken();
            this.acknowledgedPurchases.remove(token);
        }
    }

    /**
     * Fills the lists of product IDs from the product entries, if not done yet.
     */
    public final void loadProductLists() {
        // add all products to allProductIds
        if (this.allProductIds == null) {
            // Each list is built only once; a list that is already non-null is not rebuilt. Types
            // other than "inapp" and "subs" end up only in allProductIds.
            this.allProductIds = new ArrayList();
            ArrayList id = getProductEntries();
            for (Object value : id) {
                ProductEntry entry = (ProductEntry) value;
                this.allProductIds.add(entry.productId);
            }
        }
        // add all inapp items to inAppIds
        if (this.inAppIds == null) {
            this.inAppIds = new ArrayList();
            ArrayList entries = getProductEntries();
            for (Object value : entries) {
                ProductEntry entry = (ProductEntry) value;
                if ("inapp".equals(entry.productType) == true) {
                    this.inAppIds.add(entry.productId);
                }
            }
        }
        // add all subs items to subsIds
        if (this.subsIds == null) {
            this.subsIds = new ArrayList();
            ArrayList entries = getProductEntries();
            for (Object value : entries) {
                ProductEntry entry = (ProductEntry) value;
                if ("subs".equals(entry.productType) == true) {
                    this.subsIds.add(entry.productId);
                }
            }
        }
    }

    /**
     * Determines whether the products of a purchase are consumable.
     *
     * @param purchase the purchase to check
     * @return type of consumable
     */
    public static ProductKind getConsumableType(Purchase purchase) {
        // ids of consumable products
        ProductKind result = ProductKind.INVALID;
        ArrayList consumables = new ArrayList();
        if (consumables.isEmpty() == true) {
            result = ProductKind.NON_CONSUMABLE;
        } else if (consumables.containsAll(purchase.getProducts()) == true) {
            result = ProductKind.CONSUMABLE;
        } else {
            // mixed approach
            boolean hasNonCheckouts = false;
            ArrayList ids = (ArrayList) purchase.getProducts();
            for (Object value : ids) {
                hasNonCheckouts |= consumables.contains(value);
            }
            if (hasNonCheckouts == false) {
                result = ProductKind.NON_CONSUMABLE;
            }// all other cases - mixed
        }
        return result;
    }

    // in-app purchase management - end
    /**
     * Returns true only on the first call.
     */
    public final synchronized boolean markSetupStarted() {
        boolean done = this.startupDone == false;
        this.startupDone = true;
        return done;
    }

    /**
     * Checks whether the billing client is set up for subscription queries.
     *
     * @return true if the check returned a result with response code 0
     */
    public final synchronized boolean isReady() {
        boolean isReady = false;
        if (this.billingClient != null && this.billingClient.isReady()) {
            BillingResult last = this.billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
            isReady = last.getResponseCode() == 0;
        }
        return isReady;
    }

    /**
     * Starts the setup using Play Services.
     */
    public final synchronized void startup() {
        log.info("-- startup");

        // connect if needed
        if (this.isConnected() == false) {
            // make sure lists are initialized
            this.loadProductLists();
            // create initial object that stores product purchases
            log.info("-- create IAB State and license object");
            // License state covers all product IDs, whatever their type.
            this.licenseState = new Purchases(allProductIds);
            // register this manager with the validator
            this.queryState.setInventory(this);
            // create client
            log.info("-- create IAB Client object");
            // All client callbacks, including the setup result to onBillingSetupFinished, are
            // routed back to this manager.
            this.billingClient = BillingClient.newBuilder(this.app).enablePendingPurchases().setListener(this).build();
            // start setup
            this.billingClient.startConnection(this);
        }
    }

    /**
     * Returns copies of the loaded product details.
     */
    public final synchronized ArrayList copyProductDetails() {
        // Each copy is a new entry with its own flags but the same ProductDetails object. Order
        // follows the map, not the index.
        ArrayList copies = new ArrayList();
        Collection list = this.productDetailsMap.values();
        for (Object value : list) {
            ProductDetailsEntry entry = (ProductDetailsEntry) value;
            copies.add(new ProductDetailsEntry(entry));
        }
        return copies;
    }

    public final void refreshProductSelection() {
        synchronized (this) {
            // Recomputes the flags in place while holding the lock; licenseState must be set.
            updateProductFlags(this.productDetailsMap, this.licenseState.getPurchases(), this.getOwnedProductIds());
        }
    }

    /**
     * Acknowledges a purchase that is not acknowledged yet.
     */
    public final synchronized void acknowledgePurchase(Purchase purchase) {
        log.info("-- acknowledgePurchase: purchase=%s", purchase);
        // Skipped when there is no client or the purchase already counts as acknowledged.
        if ((this.isConnected() == true) && (this.isAcknowledged(purchase) == false)) {

            String purchaseToken = purchase.getPurchaseToken();
            if (purchaseToken == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            }

            // initial state: NOT YET acknowledged
            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();
            this.billingClient.acknowledgePurchase(params, this);
            // store in cache...
            this.addToAcknowledged(purchase);
        }
    }

    public final synchronized void consumePurchase(Purchase purchase) {
        log.info("-- consumePurchase: purchase=%s", purchase);
        // Uses the same acknowledged check and token map as acknowledgePurchase, so a consumed
        // token also counts as acknowledged.
        if ((this.isConnected() == true) && (this.isAcknowledged(purchase) == false)) {
            String purchaseToken = purchase.getPurchaseToken();
            if (purchaseToken == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            }
            // initial state: NOT YET consumed
            ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
            this.billingClient.consumeAsync(params, this);
            // store in cache...
            this.addToAcknowledged(purchase);
        }
    }

    // #### access methods ####

    /**
     * Returns the billing client.
     */
    public final synchronized BillingClient getClient() {
        return this.billingClient;
    }
}
