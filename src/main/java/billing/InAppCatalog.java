/*
 * Supplies the billing base class with one in-app product entry, added once in the constructor,
 * and with the store key that StoreKeys returns.
 */
package billing;

import app.subscription.StoreKeys;

import com.milerio.android.bluescanner.demo.ApplicationDemo;

import java.util.ArrayList;

import app.license2.BillingManager;
import app.license2.IabManager;
import app.license2.ProductEntry;

public final class InAppCatalog extends IabManager {

    public final ArrayList<ProductEntry> products = new ArrayList();

    public InAppCatalog(ApplicationDemo demo, BillingManager manager) {
        super(demo, manager);

        this.products.add(new ProductEntry("inapp", "com.milerio.android.bluescanner.full"));
    }

    @Override
    public final ArrayList getProductEntries() {
        // Returns the field itself, so changes a caller makes to the list show up in later calls.
        return this.products;
    }

    @Override
    public final String getStoreKey() {
        return StoreKeys.getStoreKey();
    }
}
