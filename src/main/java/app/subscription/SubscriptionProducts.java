/*
 * Supplies the billing layer with this app's store key and its fixed list of three subscription
 * products, each tagged with the subs type.
 */
package app.subscription;

import com.milerio.android.bluescanner.office.ApplicationOffice;

import java.util.ArrayList;

import app.license2.BillingManager;
import app.license2.IabManager;
import app.license2.ProductEntry;

public final class SubscriptionProducts extends IabManager {

	public final ArrayList<ProductEntry> products;

	public SubscriptionProducts(final ApplicationOffice application, final BillingManager billingManager) {
		super(application, billingManager);

		// The list is built once here and getProductEntries returns this same instance, so any
		// change a caller makes to it is seen by every later caller.
		products = new ArrayList<>();
		products.add(new ProductEntry("subs", "com.milerio.android.bluescanner.office.prod_000001_a"));
		products.add(new ProductEntry("subs", "com.milerio.android.bluescanner.office.prod_000001_b"));
		products.add(new ProductEntry("subs", "com.milerio.android.bluescanner.office.prod_000001_c"));
	}

	@Override
	public final String getStoreKey() {
		return StoreKeys.getStoreKey();
	}

	@Override
	public final ArrayList<ProductEntry> getProductEntries() {
		return products;
	}
}
