/*
 * Shows the in-app license products and drives their purchase through Google Play billing. On
 * create, the list gets one placeholder row per product id, and a background thread asks the
 * billing object for titles, descriptions and prices, which a listener writes into the matching
 * rows. Tapping a row hands its SKU to the inherited purchase logic, which calls startPurchase to
 * launch the store flow under request code 9999. The store's answer comes back through
 * onActivityResult, and onResume then either rechecks the license or reports the stored result.
 * The billing object is disposed on pause unless a purchase is running.
 */
package com.milerio.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.GooglePlayBilling;
import com.milerio.android.TApplication;
import com.milerio.android.bluescanner.office.R;
import com.milerio.android.licensing.LicenseBilling;
import com.milerio.android.licensing.LicenseService;

import java.util.HashMap;

/**
 * The Google Play Store License acquisition {@link android.app.Activity}.
 */
public class GooglePlayBillingLicense extends AbstractLicenseAcquisition implements AdapterView.OnItemClickListener, DialogInterface.OnClickListener {

	/** Product details. */
	private class Product {

		/**
		 * These fields are written from the details thread by ProductDetailsListener and read by
		 * ProductAdapter.getView.
		 */
		private String description, price, sku, title;

		/**
		 * The title starts as the SKU and the description and price as empty strings, so a row
		 * shows readable text until store details arrive.
		 */
		public Product(final String sku) {
			this.sku = sku;
			this.title = sku;
			this.description = "";
			this.price = "";
		}
	}

	/**
	 * Product list adapter.
	 */
	class ProductAdapter extends ArrayAdapter<Product> {

		/** Constructor. */
		ProductAdapter(final Context context) {
			// Rows are inflated from the product layout; ArrayAdapter fills the name view given
			// here with toString, and getView then overwrites it.
			super(context, R.layout.commons_billing_license_product, R.id.commons_billing_license_product_name);
		}

		/** Query the items description from the google store. */
		void queryItemDetails(final String[] skus, final LicenseBilling billing) {
			// Maps each SKU to its row object so the listener can update rows in place; with a
			// duplicate SKU both rows are added but the map keeps only the later one, so only that
			// row gets details.
			final HashMap<String, Product> products = new HashMap<String, Product>();
			for (final String sku : skus) {
				final Product product = new Product(sku);
				products.put(sku, product);
				super.add(product);
			}
			// The listener shares the Product objects already added to the adapter, so filling
			// them in changes what the rows show on their next getView.
			final ProductDetailsListener detailListener = new ProductDetailsListener(products);
			// Query the details in a background thread.
			final Thread thread = new Thread(new ItemDetailsQuery(this, billing, skus, detailListener), "Items detail query");
			thread.start();
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			final View view = super.getView(position, convertView, parent);
			// The name view was already filled by the base class; here it is overwritten with the
			// cleaned title, and the price and description are set.
			final Product product = super.getItem(position);
			((TextView) view.findViewById(R.id.commons_billing_license_product_name)).setText(product.title);
			((TextView) view.findViewById(R.id.commons_billing_license_product_price)).setText(product.price);
			((TextView) view.findViewById(R.id.commons_billing_license_product_descr)).setText(product.description);
			return view;
		}
	}

	static class ProductDetailsListener implements GooglePlayBilling.OnItemDetailListener {

		private HashMap<String, Product> products;

		/** Constructor. */
		ProductDetailsListener(final HashMap<String, Product> products) {
			this.products = products;
		}

		@Override
		public void onItemDetail(final String sku, final String title, final String description, final String price) {
			// SKUs that are not in the map are ignored.
			final Product product = this.products.get(sku);
			if (product != null) {
				// Only text before the first '(' is kept, e.g. "Pro License (Scanner)" becomes
				// "Pro License "; p > 0 keeps the whole title when there is no '(' or it is the
				// first character.
				final int p = title.indexOf('(');
				product.title = (p > 0) ? title.substring(0, p) : title;
				product.description = description;
				product.price = price;
			}
		}
	}

	static final Handler handler = new BillingHandler();

	/** Kept to forward the purchase result. */
	String pendingResult;
	/**
	 * Passed together with pendingResult to handleResult in onResume.
	 */
	int resultCode;

	/** The product list. */
	ListView productList;

	private LicenseService licenseService;

	/** <code>true</code> activity resumed. */
	boolean resumed;

	@Override
	protected String getResultMessage(final int requestCode, final int resultCode, final String errorMessage, final Throwable throwable) {
		// Result code 0 yields the success text; any other code logs the error and returns the
		// given message unchanged.
		if (resultCode == 0) return super.getString(R.string.commons_billing_license_msg_success);
		logger.error("License validation failed: " + errorMessage, throwable, new Object[0]);
		return errorMessage;
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// 9999 is the request code startPurchase gives to launchPurchaseFlow, so only results of
		// that flow are handled here.
		if (requestCode == 9999) {
			// Marking the result here lets onResume, which runs after this callback, recheck the
			// license.
			this.pendingResult = "ok";
			this.licenseService.getBilling().handleActivityResult(resultCode, data, new PurchaseResultListener(this));
		}
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		// Both alert dialogs use this activity as their OK listener, so confirming either one
		// closes the activity.
		super.finish();
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		super.setContentView(R.layout.commons_billing_license);

		final View licenseForm = super.findViewById(R.id.billing_license_form);
		final View licenseAcquisition = super.findViewById(R.id.billing_license_acquisition);

		final TApplication application = (TApplication) super.getApplication();

		final ProductAdapter productAdapter = new ProductAdapter(this);

		this.productList = (ListView) super.findViewById(R.id.billling_license_products);
		this.productList.setOnItemClickListener(this);
		this.productList.setAdapter(productAdapter);

		this.licenseService = ((TApplication) super.getApplication()).getLicenseService();

		// Query the registered In-App item list.
		productAdapter.queryItemDetails(application.getProductIds(null), this.licenseService.getBilling());

		// Show the acquisition widgets instead of the form
		licenseForm.setVisibility(View.GONE);
		licenseAcquisition.setVisibility(View.VISIBLE);

		super.initViews(savedInstanceState, licenseForm, licenseAcquisition);

		this.resumed = false;
	}

	/** Called to create a new dialog when needed. */
	@Override
	protected Dialog onCreateDialog(final int dialogId) {
		final TApplication application = (TApplication) super.getApplication();
		switch (dialogId) {
		// Dialog 2 reports no internet and dialog 3 an unsupported Google Play service; neither
		// can be cancelled, so OK, which finishes the activity, is the only way out.
		case 2:
			return new AlertDialog.Builder(this).setTitle(application.getAppTitle()).setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(false).setMessage(R.string.commons_error_no_internet).setPositiveButton(android.R.string.ok, this)
                    .create();
		case 3:
			return new AlertDialog.Builder(this).setTitle(application.getAppTitle()).setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(false).setMessage(R.string.commons_billing_license_msg_unsupported_google_play_service)
                    .setPositiveButton(android.R.string.ok, this).create();
		default:
			return super.onCreateDialog(dialogId);
		}
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		// The row object is read back from the adapter so the purchase uses its SKU, not the shown
		// title.
		final Product product = (Product) this.productList.getAdapter().getItem(position);
		super.purchase(product.sku);
	}

	/** Called when the activity is put in background. */
	@Override
	protected void onPause() {

		this.resumed = false;

		super.onPause();

		// While a purchase runs, the billing object is kept, because the store screen pauses this
		// activity and its result must still go through handleActivityResult.
		if (!super.isPurchasing()) {
			final LicenseBilling billing = this.licenseService.getBilling();
			if (billing != null) billing.dispose();
		}
	}

	/** Called when the activity is resumed. */
	@Override
	protected void onResume() {

		this.resumed = true;

		super.onResume();

		// Called after a purchase activity exited
		if (this.pendingResult != null) {
			// When pendingResult is the "ok" literal set in onActivityResult, the license is
			// checked again with licenseCallback as listener; otherwise the stored text goes to
			// handleResult as the error message.
			if (this.pendingResult == "ok") {
				this.licenseService.setCallback(licenseCallback);
				this.licenseService.checkLicense();
			} else
				handleResult(this.licenseService.getRequestCode(), this.resultCode, this.pendingResult, null);
		}
		// Cleared in every case so a later resume does not report the same result again.
		this.pendingResult = null;
	}

	@Override
	protected boolean startPurchase(final LicenseService licenceService, final String sku, final billing.core.api.Purchase.PurchaseContext billingContext) {
		// 9999 must match the request code checked in onActivityResult.
		return licenceService.getBilling().launchPurchaseFlow(sku, this, 9999, billingContext);
	}
}
