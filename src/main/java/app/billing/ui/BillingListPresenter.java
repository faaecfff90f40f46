/*
 * Holds the billing list screen's data sources and UI state, and merges their entries into one
 * list of rows. The constructor takes the billing engine from the application object and derives
 * productInventory and moasSource from it. Each of these is null when the one before it is null,
 * so every consumer must check before using them. buildItemList first adds one row per product
 * details entry, then one row for the license record, if there is one.
 */
package app.billing.ui;

import com.milerio.android.TApplication;
import com.milerio.android.vending.billing.activity.IabListActivity_Base;

import java.util.ArrayList;

import app.license2.BillingManager;
import app.license2.IabManager;
import app.license2.LicenseRecord;
import app.license2.ProductDetailsEntry;
import app.license2.LicenseManager;
import app.license2.PurchaseFlow;
import app.logging.Logger;

public final class BillingListPresenter {

    public static final Logger log = IabListActivity_Base.LOG;
    public final IabManager productInventory;
    public final BillingManager billingEngine;
    public final PurchaseFlow moasSource;
    public final IabListActivity_Base activity;
    public String statusMessage;
    public boolean autoRefresh;
    public boolean busy;
    public int retryCount;
    public String errorMessage;

    public BillingListPresenter(IabListActivity_Base activity) {
        this.activity = activity;
        this.billingEngine = ((TApplication) activity.getApplication()).configHolder;
        this.productInventory = this.billingEngine != null ? this.billingEngine.moas : null;
        // moasSource is built only when an inventory exists. buildItemList and
        // getSelectedProductEntry use a non-null moasSource as the sign that productInventory is
        // non-null too.
        this.moasSource = this.productInventory != null ? new PurchaseFlow(this.productInventory, activity) : null;

        // Initialize UI state
        this.statusMessage = "";
        this.autoRefresh = true;
        this.errorMessage = "";
        this.busy = false;
        this.retryCount = 0;
    }

    public final ArrayList buildItemList() {
        // combine products from inventory and licensing in one data list
        ArrayList itemList = new ArrayList();
        if (this.moasSource != null) {
            ArrayList iabItems = this.productInventory.copyProductDetails();
            log.info("-- generateDataList: iabItems=%s", iabItems);
            for (Object iabItem : iabItems) {
                itemList.add(new ListItem((ProductDetailsEntry) iabItem));
            }
        }

        // This walks from billingEngine to its updater with a null check at each step. A missing
        // updater or record adds no row, so the list can come back empty. Example: two products
        // and one record give three rows, with the products first.
        LicenseManager configUpdater = null;
        BillingManager configHolder = this.billingEngine;
        if (configHolder != null) {
            configUpdater = configHolder.updater;
        }
        if (configUpdater != null) {
            LicenseRecord moasItem = (LicenseRecord) configUpdater.sslSettings.record;
            log.info("-- generateDataList: moasItem=%s", moasItem);
            if (moasItem != null) {
                itemList.add(new ListItem(moasItem));
            }
        }
        return itemList;
    }
}
