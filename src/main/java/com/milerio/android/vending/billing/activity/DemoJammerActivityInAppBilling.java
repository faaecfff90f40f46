/*
 * Shows a demo purchase screen that pairs the product list with a countdown timer and a progress
 * bar. bindViews wires the text views and the product RecyclerView, initViews sizes the progress
 * bar from two integer resources and starts a JammerCountDownTimer for the time not yet covered by
 * viewState.retryCount, and setWaiting redraws visibility, progress and error text from the shared
 * BillingListPresenter. A purchase-update event closes the screen, and back navigation is ignored
 * unless viewState.busy is set.
 */
package com.milerio.android.vending.billing.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.billing.ui.BillingListPresenter;
import app.billing.ui.DemoBillingClickListener;
import androidx.core.content.ContextCompat;
import app.jammer.JammerCountDownTimer;
import app.license2.LicenseEvent;
import products.ProductListAdapter;

import com.milerio.android.bluescanner.office.R;

import java.util.Objects;

public class DemoJammerActivityInAppBilling extends IabListActivity_Base {
	public static final int DEFAULT_FLAGS            = 0;

	// ------------------------------------------------------------------------

	public ProgressBar  progressBar;
	public Button       buyButton;
	public TextView     titleView, messageView, statusView, priceView;

	// ------------------------------------------------------------------------

	@Override
    public final void bindViews() {
        waitLayout   = findViewById(R.id.commons_dialog_demo_iab_billing_iab_layList);
        errorLayout  = findViewById(R.id.commons_dialog_demo_iab_billing_layWait);

        // The layout's own title text is hidden; the description view below takes its place as the
        // visible heading text.
        findViewById(R.id.commons_dialog_demo_iab_billing_text_billing_title).setVisibility(View.GONE);

        titleView    = findViewById(R.id.commons_dialog_demo_iab_billing_text_billing_tvDescription);
		titleView.setText(R.string.commons_dialog_demo_iab_billing_text_info);

		messageView  = findViewById(R.id.commons_dialog_demo_iab_billing_text_billing_tvListEmpty);
		statusView   = findViewById(R.id.commons_dialog_demo_iab_billing_text_billing_tvError);
		priceView    = findViewById(R.id.commons_dialog_demo_iab_billing_text_billing_tvErrorInList);

        // Products list
        final ProductListAdapter adapter = new ProductListAdapter(this, this);

        final DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this,
            DividerItemDecoration.VERTICAL);
        final Drawable divider = ContextCompat.getDrawable(this,
            R.drawable.commons_milerio_divider);
        // Fails at once with a NullPointerException if the divider drawable cannot be loaded,
        // instead of handing null to the decoration.
        Objects.requireNonNull(divider);
        dividerItemDecoration.setDrawable(divider);

        productList = (RecyclerView) findViewById(R.id.commons_billing_activity_rvProducts);
        productList.setLayoutManager(new LinearLayoutManager(productList.getContext()));
        productList.setItemAnimator(new DefaultItemAnimator());
        productList.addItemDecoration(dividerItemDecoration);
        productList.setAdapter(adapter);
		// The adapter is kept in the inherited field as well as on the RecyclerView.
		this.adapter = adapter;
	}

	@Override
	public final void initViews() {
		buyButton       = findViewById(R.id.commons_dialog_demo_iab_billing_button);
		// Both buttons share DemoBillingClickListener; the second argument, 0 here and 1 for the
		// rate button, is what tells them apart.
		buyButton.setOnClickListener(new DemoBillingClickListener(this, 0));

		Button b        = findViewById(R.id.commons_dialog_demo_iab_billing_button_rate);
		b.setOnClickListener(new DemoBillingClickListener(this, 1));

        int interval        = getApplicationContext().getResources().getInteger(R.integer.commons_dialog_demo_iab_billing_update_interval_int);
        int waitTime        = getApplicationContext().getResources().getInteger(R.integer.commons_dialog_demo_iab_billing_wait_time_int);

        // Number of timer ticks in the whole wait, e.g. waitTime 10000 and interval 1000 give 10;
        // integer division drops any remainder, and an interval of 0 would throw
        // ArithmeticException.
        int sliderMax       = waitTime / interval;

		progressBar         = findViewById(R.id.commons_dialog_demo_iab_billing_progressbar_demo);
		progressBar.setMax(sliderMax);


        // Only the time not yet used up is counted down: with retryCount 3 in the example above,
        // timeLeft is 10000 - 3 * 1000 = 7000.
        int timeLeft        = waitTime - (viewState.retryCount * interval);
		final JammerCountDownTimer jammerView = new JammerCountDownTimer(this, timeLeft, interval, 1);
		jammerView.start();
	}

	@Override
    public final void setWaiting(boolean waiting) {
        final BillingListPresenter viewState = this.viewState;

        final boolean autoRefresh = viewState.autoRefresh;
        // autoRefresh picks exactly one of the two layouts to show.
        waitLayout.setVisibility(autoRefresh ? View.GONE : View.VISIBLE);
        errorLayout.setVisibility(autoRefresh ? View.VISIBLE : View.GONE);

        // retryCount counts ticks, the same unit as the progress bar maximum set in initViews.
        progressBar.setProgress(viewState.retryCount);
        buyButton.setEnabled(viewState.busy);

        // The item list is built here only to test whether it is empty.
        final boolean noProducts = this.viewState.buildItemList().isEmpty();
        final String error = this.viewState.errorMessage;
        LOG.debug("-- updateListView: sErrorMsg=%s", error);

        messageView.setVisibility(noProducts ? View.VISIBLE : View.GONE);
        statusView.setText(error);
        // TextUtils.isEmpty treats null and "" alike, so a missing error hides both error views.
        statusView.setVisibility(TextUtils.isEmpty(error) ? View.GONE : View.VISIBLE);
        priceView.setText(error);
        priceView.setVisibility(TextUtils.isEmpty(error) ? View.GONE : View.VISIBLE);

        // Passing false only redraws; true also restarts the product loader.
        if (waiting) {
            iabHelper.restartLoader(this);
        }
    }

    @Override
    public final void onEvent(final LicenseEvent event) {
	    LOG.info("onBillingAndLicensingEvent(): " + event.name());
	    switch (event) {
            case IAB_PURCHASES_UPDATED:
                finish();
                break;
            default:
                super.onEvent(event);
                break;
        }
    }

	@Override
    public final void onBackPressed() {
        // Back is ignored unless a billing operation is marked busy.
        if (viewState.busy) {
            super.onBackPressed();
        }
    }

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so any view lookups made during the inherited
		// creation logic find these views.
		setContentView(R.layout.commons_dialog_demo_iab_billing);
		super.onCreate(savedInstanceState);

		setFinishOnTouchOutside(false);
	}
}
