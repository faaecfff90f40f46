package app.license2;

import app.logging.Logger;
import com.android.billingclient.api.Purchase;
import validation.License;
import validation.LicenseCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * License implementation validating recorded purchases against the accepted product ids.
 */
public final class PurchaseValidator implements License {

    public IabManager inventory;
    public long expiryTime;
    public String errorMessage;

    static {
        Logger log = BillingManager.log;
    }

    /**
     * Detaches the internal reference to the IabManager.
     */
    @Override
    public final void dispose() {
        synchronized (this) {
            inventory = null;
        }
    }

    /**
     * Validates the accepted product ids against the latest
     * list of purchases.
     *
     * @param callback Callback executed with the result if given.
     *
     * @return Always true, as validation completes immediately.
     */
    @Override
    public final boolean validate(LicenseCallback callback) {
        // Validate purchases against plans
        Purchases licenses;
        // The reference is read under the lock so a concurrent detach cannot clear it between the
        // null check and its use.
        synchronized (this) {
            licenses = inventory != null ? inventory.licenseState : null;
        }
        // Without an inventory nothing is recomputed. expiryTime and errorMessage keep their
        // previous values, and the callback still runs with them.
        if (licenses != null) {
            HashMap<String,Purchase> plans = new HashMap<>();
            for(Purchase purchase: (ArrayList<Purchase>) licenses.getPurchases()) {
                for(String productId: (ArrayList<String>) purchase.getProducts()) {
                    // A purchase that lists several product ids is recorded under each of them.
                    if(!plans.containsKey(productId)) {
                        plans.put(productId, purchase);
                    } else {
                        Purchase p1 = plans.get(productId);
                        Purchase p2 = purchase;
                        long ts1 = p1.getPurchaseTime();
                        long ts2 = p2.getPurchaseTime();
                        // With equal timestamps, the purchase seen first is kept.
                        if(ts2 > ts1) { // keep the latest purchase per product
                            plans.put(productId, p2);
                        }
                    }
                }
            }
            boolean valid = false;
            for (Map.Entry<String, Purchase> entry: plans.entrySet()) {
                String productId = entry.getKey();
                Purchase purchase = entry.getValue();
                // Verify that product id matches requested ID
                if(licenses.sourceList.contains(productId)) {
                    // +30 years valid from purchase
                    long ts = purchase.getPurchaseTime();
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(ts);
                    // Calendar adds calendar years, so leap days are counted instead of a fixed
                    // number of milliseconds being added.
                    cal.add(Calendar.YEAR, 30);
                    expiryTime = cal.getTimeInMillis();
                    valid = true;
                    this.errorMessage = null;
                    Purchases.logger.info("-- %s: Validate succeeded (%s)", Purchases.class.getSimpleName(), productId);
                    break;
                }
            }
            if(!valid) {
                // -1 marks no valid license; invalidate uses the same value.
                expiryTime = -1;
                this.errorMessage = "No license available";
                Purchases.logger.debug( "-- %s: Validate failed", Purchases.class.getSimpleName());
            }
        }
        if(callback != null) {
            callback.onValidationDone(this, errorMessage, null);
        }
        return true;
    }

    /**
     * Invalidates the license by resetting the expiry time.
     *
     * @param reason Optional reason for invalidation (unused)
     */
    @Override
    public final void setKey(String reason) {
        expiryTime = -1;
    }

    @Override
    public final int getType() {
        return 66;
    }

    /**
     * Returns the expiry time.
     */
    @Override
    public final long getValidUntil() {
        return expiryTime;
    }

    /**
     * Sets an IABManager reference.
     *
     * @param inventory Reference
     */
    public final synchronized void setInventory(IabManager inventory) {
        this.inventory = inventory;
    }

}
