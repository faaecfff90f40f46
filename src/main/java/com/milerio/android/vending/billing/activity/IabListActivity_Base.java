/*
 * Base activity for a list of in-app products. onCreate takes the application's billing manager
 * and restores the presenter state from the saved bundle. It then starts a loader whose results
 * fill the product list adapter and registers a broadcast receiver built with this activity as
 * both context and listener. Each resume requeries billing and starts a background license
 * validation. startPurchase launches a one-time or subscription purchase through the presenter's
 * purchase flow. Subclasses supply setWaiting and bindViews, and may override initViews.
 */
package com.milerio.android.vending.billing.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.milerio.android.TApplication;
import com.milerio.android.bluescanner.office.R;
import com.milerio.android.vending.billing.BillingAndLicensingBroadcast;

import app.listeners.ResultListener;

import app.logging.Logger;
import app.logging.LoggerProvider;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import app.billing.ui.BillingListPresenter;

import util.ProductIds;

import app.history.LoaderProvider;
import products.ProductListAdapter;

import app.license2.BillingFeature;
import app.license2.BillingManager;
import app.license2.IabManager;
import app.license2.LicenseEvent;
import app.license2.LicenseException;
import app.license2.LicenseListener;
import app.license2.LicenseManager;
import app.license2.LicenseRecord;
import app.license2.ProductDetailsEntry;
import app.license2.PurchaseFlow;
import app.license2.Purchases;

import callbacks.AutoFocusMode;

import timers.SessionTimeoutTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Iab Item List Activity.
 *
 * @see BillingListPresenter
 */
public abstract class IabListActivity_Base extends AppCompatActivity implements ResultListener, LicenseListener {

    public static final Logger LOG = LoggerProvider.getLogger("TEC-IT IabListActivity");

    public final AutoFocusMode refreshTask = new AutoFocusMode(10, this);

    // === Product List ===
    public RecyclerView productList;

    public Button productBuy;
    public Button viewDetails;

    /**
     * Presenter holding the UI state that onSaveInstanceState stores and onCreate restores; the
     * purchase flow and the product inventory used by startPurchase and onEvent are read from it.
     */
    public BillingListPresenter viewState;
    public LoaderProvider iabHelper;
    public ProductListAdapter adapter;

    public RelativeLayout waitLayout, errorLayout;

    public TextView productStatus, productTitle, productPrice, productDetail, productError;

    /**
     * Billing manager taken from the application's configHolder; onCreate throws if it is null, so
     * later methods use it without null checks.
     */
    public BillingManager billing;

    public BillingAndLicensingBroadcast.Receiver receiver;

    /**
     * True when the billing features include subscriptions; set once in onCreate.
     */
    public boolean subs;

    /**
     * <code>true</code> if activity is running in RESUME state.
     */
    public boolean resumed;

    /**
     * Reset to false in both onCreate and onResume.
     */
    public boolean busy;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        billing = ((TApplication) getApplication()).configHolder;
        // The activity cannot work without billing, so a missing configHolder fails at once with
        // an IllegalStateException.
        if (billing == null) {
            throw new IllegalStateException("Internal Error: BillingAndLicensing required.");
        }

        subs = billing.features.contains(BillingFeature.STORE_IAB_Subscription);

        viewState = new BillingListPresenter(this);
        // Keys must match those written in onSaveInstanceState; missing ints and booleans fall
        // back to 0 and false, and missing strings to null.
        if (savedInstanceState != null) {
            viewState.statusMessage = savedInstanceState.getString("PRODUCT_SELECTED");
            viewState.autoRefresh = savedInstanceState.getBoolean("SHOW_WAIT_LAYOUT");
            viewState.errorMessage = savedInstanceState.getString("ERROR");
            viewState.retryCount = savedInstanceState.getInt("PROGRESS", 0);
            viewState.busy = savedInstanceState.getBoolean("BUTTON_ENABLED", false);
        }

        iabHelper = new LoaderProvider(3, this, this);
        // The loader starts before the views exist; onResult and onReset check for a null adapter.
        iabHelper.initLoader(this);

        // initViews is an empty hook by default and always runs before the abstract bindViews.
        initViews();
        bindViews();

        // Starts in the waiting state; onResult turns it off once the loader delivers a result.
        setWaiting(true);

        LOG.info("-- onCreate: m_receiver.register()");
        receiver = new BillingAndLicensingBroadcast.Receiver(this, this);
        receiver.register();

        // resumed becomes true only at the end of onResume and false again in onPause.
        resumed = false;
        busy = false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onDestroy() {
        // An IllegalArgumentException here is swallowed, so destruction always reaches
        // super.onDestroy.
        try {
            LocalBroadcastManager.getInstance(receiver.appContext).unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // receiver was not registered
        }
        receiver = null;

        LOG.info("-- onDestroy: m_receiver.unregister()");
        super.onDestroy();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onPause() {
        super.onPause();

        resumed = false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();

        // Both steps report failures through onMessage instead of throwing, so a failed requery
        // still lets the validation step run.
        try {
            billing.requery(true);
        } catch (LicenseException e) {
            onMessage(e.getMessage());
        }

        try {
            // re-check the license in the background unless a check is already running
            LicenseManager updater = billing.updater;
            // With no updater the step is skipped; a busy updater becomes a LicenseException, so
            // its message reaches onMessage through the same catch.
            if (updater != null) {
                if (updater.isTaskRunning()) {
                    String message = billing.context.getString(R.string.commons_billing_and_licensing_error_busy_requerying);
                    throw new LicenseException(message);
                }
                updater.startValidation(false);
            }

        } catch (LicenseException e) {
            onMessage(e.getMessage());
        }

        // Set last, after the requery and validation calls have returned.
        this.busy = false;
        this.resumed = true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must stay in step with the reads in onCreate.
        outState.putString("PRODUCT_SELECTED", viewState.statusMessage);
        outState.putBoolean("SHOW_WAIT_LAYOUT", viewState.autoRefresh);
        outState.putString("ERROR", viewState.errorMessage);
        outState.putInt("PROGRESS", viewState.retryCount);
        outState.putBoolean("BUTTON_ENABLED", viewState.busy);
    }

    /**
     * Starts the purchase of the selected product.
     *
     * @param entry selected product
     */
    public void startPurchase(ProductDetailsEntry entry) {
        BillingListPresenter presenter = this.viewState;
        PurchaseFlow flow = presenter.moasSource;
        // Nothing happens when the presenter has no purchase flow.
        if (flow != null) {
            Purchases purchases = presenter.productInventory.licenseState;
            // Stores the chosen product id in the presenter's statusMessage, which
            // onSaveInstanceState also saves.
            String productId = presenter.statusMessage = entry.details.getProductId();
            // owned is true when any current purchase includes this product id.
            boolean owned = ProductIds.fromPurchases(purchases.getPurchases()).contains(productId);
            // Ordinal 0 is handled as a one-time product and 1 as a subscription; any other type
            // is ignored, so the routing depends on the enum's order.
            int type = entry.type.ordinal();
            Context flowContext = flow.app;
            IabManager callback = flow.billing;
            IabManager manager = flow.billingRef;
            Context context = presenter.activity;
            ProductDetails details = entry.details;
            switch (type) {
                case 0:
                    // An owned one-time product only shows a toast; no purchase is started.
                    if (owned) {
                        Toast.makeText(context, context.getString(R.string.commons_billing_iab_error_product_already_purchased),
                                Toast.LENGTH_LONG).show();
                        break;
                    }
                    // A purchase starts only while the billingRef manager is not processing; a
                    // processing manager, or a LicenseException from the launch, is broadcast as
                    // an error through flow.billing.
                    if (!manager.isProcessing()) {
                        try {
                            flow.launchPurchaseProduct(details);
                            break;
                        } catch (LicenseException e) {
                            callback.broadcastError(e.getMessage());
                            break;
                        }
                    }
                    callback.broadcastError(flowContext.getString(R.string.commons_billing_iab_error_start_purchase));
                    break;
                case 1:
                    // For subscriptions the toast does not stop the flow, so an owned subscription
                    // still goes on to launchPurchaseSubscription.
                    if (owned) {
                        Toast.makeText(context,
                                context.getString(R.string.commons_billing_iab_error_subscription_already_purchased), Toast.LENGTH_LONG)
                                .show();
                    }
                    if (!manager.isProcessing()) {
                        try {
                            // Purchases are read from the connected manager; a failure here is
                            // handled by the catch below, the same way as a launch failure.
                            IabManager current = flow.requireConnected();
                            Purchases currentPurchases = current.licenseState;
                            ArrayList list = new ArrayList<>(currentPurchases.getPurchases());
                            // More than one current purchase is only logged; the loop below still
                            // picks one of them.
                            if (list.size() > 1) {
                                PurchaseFlow.LOG.error("More than 1 product subscribed!!! Please examine the product list.");
                            }
                            // pick the most recent purchase of a subscribed product
                            Iterator iterator = list.iterator();
                            Purchase latest = null;
                            while (iterator.hasNext()) {
                                Purchase purchase = (Purchase) iterator.next();
                                Iterator productIterator = purchase.getProducts().iterator();
                                boolean subscribed = false;
                                while (productIterator.hasNext()) {
                                    String purchasedId = (String) productIterator.next();
                                    // A purchase counts as subscribed when any of its products is
                                    // in subsIds.
                                    subscribed |= current.subsIds.contains(purchasedId);
                                }
                                // Keeps the newest purchase by purchase time; for example,
                                // subscribed purchases at times 100 and 250 leave latest at 250.
                                // If none is subscribed, latest stays null and is passed on as
                                // null.
                                if (subscribed && (latest == null || latest.getPurchaseTime() < purchase.getPurchaseTime())) {
                                    latest = purchase;
                                }
                            }
                            flow.launchPurchaseSubscription(details, latest);
                            break;
                        } catch (LicenseException e) {
                            callback.broadcastError(e.getMessage());
                            break;
                        }
                    }
                    callback.broadcastError(flowContext.getString(R.string.commons_billing_iab_error_start_purchase));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onEvent(LicenseEvent event) {
        // Each handled event calls setWaiting(true). The query-start events do nothing else. The
        // others also clear the error message, and all except the purchases case turn autoRefresh
        // off.
        switch (event) {
            case IAB_QUERY_STARTED:
                setWaiting(true);
                break;
            case MOAS_QUERY_STARTED:
                setWaiting(true);
                break;
            case MOAS_ACTIVATION_CODE_READ:
                viewState.errorMessage = "";
                LOG.info("-- hideError: sErrorMsg=%s", "--");
                viewState.autoRefresh = false;
                setWaiting(true);
                break;
            case MOAS_LICENSE_APPLIED:
                viewState.errorMessage = "";
                LOG.info("-- hideError: sErrorMsg=%s", "--");
                viewState.autoRefresh = false;
                setWaiting(true);
                break;
            case IAB_PRODUCT_DETAILS_LOADED_OR_UPDATED:
                viewState.errorMessage = "";
                LOG.info("-- hideError: sErrorMsg=%s", "--");
                viewState.autoRefresh = false;
                setWaiting(true);
                break;
            case IAB_PURCHASES_LOADED: {
                viewState.errorMessage = "";
                LOG.info("-- hideError: sErrorMsg=%s", "--");
                // First step after purchases load: product details are fetched only when none are
                // cached; otherwise the selection is re-applied to the cached details and an
                // update is broadcast.
                PurchaseFlow flow = viewState.moasSource;
                if (flow != null) {
                    try {
                        IabManager manager = flow.requireConnected();
                        PurchaseFlow.LOG.info("-- loadProductDetails: bFullUpdate=%s", Boolean.FALSE);
                        boolean empty;
                        // The emptiness check holds the manager's monitor while it reads the map.
                        synchronized (manager) {
                            empty = manager.productDetailsMap.isEmpty();
                        }
                        if (empty) {
                            flow.queryProductDetails();
                        } else {
                            flow.billingRef.refreshProductSelection();
                            flow.billing.broadcastProductsUpdated();
                        }
                    } catch (LicenseException e) {
                        flow.billing.broadcastError(e.getMessage());
                    }
                }
                // This step runs even when the first one failed, since each has its own catch; an
                // empty subsIds skips the history query.
                PurchaseFlow historyFlow = viewState.moasSource;
                if (historyFlow != null) {
                    try {
                        IabManager manager = historyFlow.requireConnected();
                        PurchaseFlow.LOG.info("-- loadPurchaseHistory");
                        if (!manager.subsIds.isEmpty()) {
                            // query the history only if no subscription is among the current purchases
                            ArrayList list = new ArrayList<>();
                            // Collects the current product ids that are subscriptions; for
                            // example, purchases of one-time items only leave the list empty and
                            // so trigger the history query.
                            for (String productId : (HashSet<String>) ProductIds.fromPurchases(manager.licenseState.getPurchases())) {
                                if (manager.subsIds.contains(productId)) {
                                    list.add(productId);
                                }
                            }
                            if (list.isEmpty()) {
                                historyFlow.queryPurchaseHistory();
                            }
                        }
                    } catch (LicenseException e) {
                        historyFlow.billing.broadcastError(e.getMessage());
                    }
                }
                setWaiting(true);
                break;
            }
            default:
                break;
        }
    }

    public void onUpdate(LicenseRecord record) {
    }

    @Override
    public final void onMessage(String message) {
        LOG.info("-- onError: sErrorMsg=%s", message);
        // The -1012 text is matched as a substring, so any message containing it disposes and
        // restarts billing.moas before the error is stored; null or empty messages skip this step.
        if (!TextUtils.isEmpty(message) && message.contains("-1012:Google Play Service not started")) {
            // restart the billing connection
            LOG.warn("IabListActivity - error -1012:Google Play Service not started");
            LOG.warn("try killing Iab and restarting it");
            IabManager manager = billing.moas;
            if (manager != null) {
                manager.dispose();
                manager.startup();
            }
        }
        // Only presenter state changes here; no view is touched directly.
        viewState.autoRefresh = false;
        LOG.info("-- showError: sErrorMsg=%s", message);
        viewState.errorMessage = message;
        // A one-shot Timer runs the task after 50 ms on the timer's own thread; the finally
        // cancels the timer even if the task throws, so each message creates and ends its own
        // timer thread.
        final Timer timer = new Timer();
        final SessionTimeoutTask task = new SessionTimeoutTask(2, this);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    timer.cancel();
                }
            }
        }, 50L);
    }

    @Override
    public final void onResult(Object result) {
        List list = (List) result;
        // With no adapter yet, the result is dropped and the waiting state stays on.
        if (adapter != null) {
            setWaiting(false);
            ((ArrayList) adapter.items).clear();
            adapter.notifyDataSetChanged();
            // A null list leaves the adapter empty after the clear above.
            if (list != null) {
                ((ArrayList) adapter.items).addAll(list);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public final void onReset() {
        // Clears the list without changing the waiting state, unlike onResult.
        if (adapter != null) {
            ((ArrayList) adapter.items).clear();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Called with true from onCreate and from every handled license event, and with false when
     * onResult delivers results to an existing adapter.
     */
    public abstract void setWaiting(boolean waiting);

    public abstract void bindViews();

    /**
     * Empty hook run in onCreate before bindViews.
     */
    public void initViews() {
    }
}
