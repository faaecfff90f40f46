package com.milerio.android.vending.billing.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.billing.ui.ActivationKeyDialog;
import app.billing.ui.BillingListPresenter;
import app.billing.ui.ManageBillingClickListener;
import common.CryptoUtil;
import compat.DrawableLoader;
import ui.dialog.BaseDialog;
import ui.dialog.ConfigDialog;
import ui.dialog.DialogArgs;
import ui.dialog.DialogClickListener;
import app.license2.ActivationMode;
import licensing.LicenseManager;
import app.license2.LicenseRecord;
import licensing.LicenseRequest;
import app.license2.LicenseStatus;
import licensing.LicenseTask;
import app.license2.ProductDetailsEntry;
import permissions.PermissionChecker;
import permissions.PermissionRequester;
import app.prefs.CommonKeys;
import products.ProductListAdapter;
import app.prefs.PreferenceStore;
import app.util.ExtraKeyBuilder;
import util.FileChooser;
import app.util.HtmlFormatter;
import util.NetworkUtils;

import com.milerio.android.TApplication;
import com.milerio.android.bluescanner.office.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Activity to show IAB activity for one time or subscription SKUs Main list of
 * subscriptions and products.
 */
public class IabListActivity extends IabListActivity_Base implements
        DialogClickListener {

	public static final int DEFAULT_FLAGS = 0;
    
    /**
     * Request code for the license file chooser; onActivityResult handles only this code.
     */
    private static final int REQUEST_MOAS_FILE     = 110;
    private static final String DIALOG_MOAS_ERROR  = "dlgMoasFileError";
    private static final String DIALOG_MOAS_CONFIG = "dlgMoasAppConfig";
    /**
     * Dialog tags; onDialogClick matches DIALOG_MOAS_BUILD to react to its link button.
     */
    private static final String DIALOG_MOAS_BUILD  = "dlgMoasRequired";
    
    // -------------------------------------------------------------------------

    public CryptoUtil menuHolder;
    
    public SpannableStringBuilder headlineText;
    public String                 descriptionText;
    public String                 pendingErrorMsg;

    public LinearLayout           productsLayout;
    public LinearLayout           errorLayout2;

    // -------------------------------------------------------------------------
    
    @Override
    public final void bindViews() {
		waitLayout         = findViewById(R.id.commons_billing_activity_layList);
		errorLayout        = findViewById(R.id.commons_billing_activity_layWait);

		titleView          = findViewById(R.id.commons_billing_activity_tvDescription);
        detailView         = findViewById(R.id.commons_billing_activity__tvHeadLine);
        productsLayout     = findViewById(R.id.commons_billing_activity_layProducts);
        errorLayout2       = findViewById(R.id.commons_billing_activity__layError);

		Button b = findViewById(R.id.commons_billing_activity_btManageSubscriptions);
		b.setOnClickListener(new ManageBillingClickListener(this, 0));
		// The manage-subscriptions button is shown only for subscription SKUs.
		b.setVisibility(this.isSubscription ? View.VISIBLE : View.GONE);
        primaryButton = b;

        secondaryButton = b = findViewById(R.id.commons_billing_activity_btRefresh);
        b.setOnClickListener(new ManageBillingClickListener(this, 1));

		messageView  = findViewById(R.id.commons_billing_activity_tvListEmpty);
		statusView   = findViewById(R.id.commons_billing_activity_tvError);
        priceView    = findViewById(R.id.commons_billing_activity_tvErrorInList);

        // Products list
        final ProductListAdapter adapter = new ProductListAdapter(this, this);

        final DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this,
            DividerItemDecoration.VERTICAL);
        final Drawable divider = DrawableLoader.getDrawable(this,
            R.drawable.commons_milerio_divider);
        Objects.requireNonNull(divider);
        dividerItemDecoration.setDrawable(divider);

        productList = findViewById(R.id.commons_billing_activity_rvProducts);
        productList.setLayoutManager(new LinearLayoutManager(productList.getContext()));
        productList.setItemAnimator(new DefaultItemAnimator());
        productList.addItemDecoration(dividerItemDecoration);
        productList.setAdapter(adapter);
        this.adapter = adapter;
    }
    
    // -------------------------------------------------------------------------
    
    @Override
    public final void startPurchase(final ProductDetailsEntry entry) {
        // Purchases are ignored while a license task runs, so a purchase never starts alongside a
        // license query.
        if (!LicenseManager.isTaskRunning()) {
        	super.startPurchase(entry);
        }
    }

    @Override
    public final void onUpdate(final LicenseRecord status) {
        // Updates that arrive while a license task runs are dropped. NearlyExpired and Expired
        // open the contact URL when one is configured. Other initialised states do nothing.
        // NotInit and Invalid try, in order: config dialog if a license is valid, activation
        // dialog, license file chooser.
        if (!LicenseManager.isTaskRunning()) {
            final LicenseStatus state = status.status;
            if (state != LicenseStatus.NotInit && state != LicenseStatus.Invalid) {
                if (state == LicenseStatus.NearlyExpired || state == LicenseStatus.Expired) {
                    final String url = getString(R.string.commons_milerio_contact_url);
                    if (!TextUtils.isEmpty(url)) {
                    	ExtraKeyBuilder.openUrl(this, url);
                    }
                }
            } else if (LicenseManager.instance.hasValidLicense()) {
                showMoasConfigDialog();
            } else if (LicenseManager.needsActivation()) {
                showActivationDialog();
            } else if (LicenseManager.needsMoasFile()) {
                FileChooser.open(this, REQUEST_MOAS_FILE);
            }
        }
    }

    @Override
    public final void setWaiting(final boolean waiting) {
		final String info = descriptionText;
        if (TextUtils.isEmpty(info)) {
            titleView.setVisibility(View.INVISIBLE);
        } else {
        	titleView.setVisibility(View.VISIBLE);
        	titleView.setText(HtmlFormatter.format(info));
        	titleView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // busy is set just before it is read, so working is true and the wait layout stays visible
        // with the error layout gone, whatever autoRefresh says.
        busy = true;

        detailView.setText(headlineText);

        final BillingListPresenter viewState = this.viewState;

        final boolean autoRefresh = viewState.autoRefresh;
        final boolean working = busy;
        waitLayout.setVisibility(autoRefresh && !working ? View.GONE : View.VISIBLE);
        errorLayout.setVisibility(autoRefresh && !working ? View.VISIBLE : View.GONE);

        // Buttons are disabled while a license task is running
        final boolean updating = !LicenseManager.isTaskRunning();
        // Both buttons are enabled exactly when no license task is running.
        secondaryButton.setEnabled(updating);
        primaryButton.setEnabled(updating);
        // Rebuilds the menu so onPrepareOptionsMenu applies the same task-running state to the
        // menu items.
        invalidateOptionsMenu();

        final boolean noProducts = viewState.buildItemList().isEmpty();
        final String error = viewState.errorMessage;
                
        messageView.setVisibility(noProducts ? View.VISIBLE : View.GONE);
        statusView.setText(error);
        statusView.setVisibility(TextUtils.isEmpty(error) ? View.GONE : View.VISIBLE);
        priceView.setVisibility(View.GONE);

        // Exactly one of productsLayout and errorLayout2 is visible and enabled at a time.
        if (noProducts) {
            detailView.setVisibility(View.GONE);
            productsLayout.setVisibility(View.GONE);
            productsLayout.setEnabled(false);
            errorLayout2.setVisibility(View.VISIBLE);
            errorLayout2.setEnabled(true);
        } else {
            detailView.setVisibility(View.VISIBLE);
            productsLayout.setVisibility(View.VISIBLE);
            productsLayout.setEnabled(true);
            errorLayout2.setVisibility(View.GONE);
            errorLayout2.setEnabled(false);
        }

        if (waiting) {
            iabHelper.notifyListUpdated(this);
        }
    }
    
    // ------------------------------------------------------------------------
    // Billing/Licensing
    // ------------------------------------------------------------------------
    
    public final void showActivationDialog() {
        // Offline, only a toast is shown and no dialog opens.
        if (NetworkUtils.isOnline(getApplicationContext())) {
            // Check for a concurrent dialog request
            if ((ActivationKeyDialog) R().C("dlg_activation_key") == null) {
                final ActivationKeyDialog dialog = new ActivationKeyDialog();
                dialog.showIfAlive(this);
            }
        } else {
            Toast.makeText(getApplicationContext(), R.string.commons_error_no_internet, Toast.LENGTH_SHORT).show();
        }
    }

    public final void showMoasConfigDialog() {
        final DialogArgs args = new DialogArgs();
        args.cancelable = true;
        args.touchOutside = true;
        args.dlgTag = DIALOG_MOAS_CONFIG;
        args.messageId = R.string.commons_billing_dialog_moasLicensedViaAppConfig_message;
        args.cancelable = true;
        args.positiveId = R.string.commons_button_ok;

        final ConfigDialog dialog = new ConfigDialog(null);
        final Bundle data = new Bundle();
        // All three dialog builders pass their DialogArgs under the same ARG_CREATE_STRUCT key.
        data.putParcelable("ARG_CREATE_STRUCT", args);
        dialog.l0(data);

        dialog.dialogTag = args.dlgTag;
        dialog.showIfAlive(this);
    }
    
    // ------------------------------------------------------------------------
    
    public final void showMoasFileError(final String message) {
        final DialogArgs args = new DialogArgs();
        args.cancelable = true;
        args.touchOutside = true;
        args.dlgTag = DIALOG_MOAS_ERROR;
        args.titleId = R.string.commons_billing_menu_itMoasFile_title;
        args.messageId = -1;
        args.message = message;
        args.positiveId = R.string.commons_button_ok;

        final ConfigDialog dialog = new ConfigDialog(null);
        final Bundle data = new Bundle();
        data.putParcelable("ARG_CREATE_STRUCT", args);
        dialog.l0(data);

        dialog.dialogTag = args.dlgTag;
        dialog.showIfAlive(this);
    }
    
    // ------------------------------------------------------------------------
    
    public final void showMoasRequiredDialog() {
        final DialogArgs args = new DialogArgs();
        args.cancelable = true;
        args.touchOutside = true;
        args.dlgTag = DIALOG_MOAS_BUILD;
        args.messageId = R.string.commons_billing_dialog_moasBuildRequired_message;
        args.positiveId = R.string.commons_button_ok;

        // The link button is added only when a download URL is configured; onDialogClick opens
        // that same URL.
        final String urlDownload = getString(R.string.commons_MOAS_version_download);
        if (!TextUtils.isEmpty(urlDownload)) {
            args.neutralId = R.string.commons_billing_dialog_moasBuildRequired_btLink;
        }
        
        final ConfigDialog dialog = new ConfigDialog(null);
        final Bundle data = new Bundle();
        data.putParcelable("ARG_CREATE_STRUCT", args);
        dialog.l0(data);

        dialog.dialogTag = args.dlgTag;
        dialog.showIfAlive(this);
    }
    
    // ------------------------------------------------------------------------
    // Dialog callback
    // ------------------------------------------------------------------------
    
    @Override
    public final void onDialogClick(final BaseDialog dialog, final DialogInterface itf, final int button) {
        final String tag = dialog.fragmentTag;
        if ("dlg_activation_key".equals(tag)) {
            final ActivationKeyDialog info = (ActivationKeyDialog) dialog;

            String input = null;
            if (info.activationKeyInput.getText() != null) {
                // Dashes and surrounding spaces are dropped, e.g. " AB12-CD34 " becomes
                // "AB12CD34". Null or empty input does nothing, not even a toast.
                input = info.activationKeyInput.getText().toString().replaceAll("-", "").trim();
            }

            if (!TextUtils.isEmpty(input)) {
                final LicenseManager manager = LicenseManager.instance;
                boolean started = false;
                // With a task already running, no request is built and the not-started toast is
                // shown.
                if (!LicenseManager.isTaskRunning()) {
                    final LicenseRequest request = new LicenseRequest(ActivationMode.ActivationCode);
                    request.activationCode = input;
                    request.manual = true;
                    request.params = manager.defaultParams;
                    request.extras = manager.defaultExtras;
                    final LicenseTask task = new LicenseTask((TApplication) manager.appHolder.application, request, manager);
                    // The task counts as started only when submit returns a future; only then are
                    // taskRunning set and the listener told.
                    if ((manager.pendingTask = manager.executor.submit(task)) != null) {
                        started = true;
                    }
                    if (started) {
                        manager.taskRunning = true;
                        manager.stateListener.onStateChanged();
                    }
                }
                if (!started) {
                    Toast.makeText(getApplicationContext(), R.string.commons_moas_licensing__toast_query_notstarted, Toast.LENGTH_LONG).show();
                }
            }
        } else if (DIALOG_MOAS_BUILD.equals(tag)) {
            if (button == DialogInterface.BUTTON_NEUTRAL) {
                ExtraKeyBuilder.openUrl(this, getString(R.string.commons_MOAS_version_download));
            }
        }
    }
    
    // ------------------------------------------------------------------------
    // General activity callback
    // ------------------------------------------------------------------------

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only a successful file pick is handled here; a cancelled pick and all other requests go
        // to super.
        if (requestCode == REQUEST_MOAS_FILE && resultCode == Activity.RESULT_OK) {
            try {
                // A false result shows the not-started toast; exceptions show the error dialog
                // instead.
                if (!LicenseManager.instance.importLicenseFile(data.getData())) {
                    Toast.makeText(getApplicationContext(), R.string.commons_moas_licensing__toast_query_notstarted, Toast.LENGTH_LONG).show();
                }
            } catch (final IllegalArgumentException | IOException ex) {
                // When not resumed, the message is kept and shown by onResume. A later error
                // before that overwrites it.
                if (resumed) {
                    showMoasFileError(ex.getLocalizedMessage());
                } else {
                    pendingErrorMsg = ex.getLocalizedMessage();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    // ------------------------------------------------------------------------
    
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        setContentView(R.layout.commons_activity_iab_list);
        menuHolder = new CryptoUtil(5);

        String s = getString(R.string.commons_billing_activity_tvHeadLine_text);
        final SpannableStringBuilder ssb = new SpannableStringBuilder(s);
        // The three spans cover the whole headline: 1.7 times the text size, the headline colour
        // and bold.
        ssb.setSpan(new RelativeSizeSpan(1.7f), 0, ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.commons_inapp_billing_headline_text_color)), 0, ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        headlineText = ssb;

        // The headline is built before super.onCreate; the title and description are set after it.
        // With neither an IAB nor a MOAS license, descriptionText stays null and setWaiting hides
        // the description.
        super.onCreate(savedInstanceState);

		if (LicenseManager.isIabLicense()) {
	        if (this.isSubscription) {
	            setTitle(R.string.commons_billing_activity_title_iab_subscription);
	            descriptionText = getString(R.string.commons_billing_activity_tvDescription_text_iab_subscription);
	        } else {
	            setTitle(R.string.commons_billing_activity_title_iab_onetime);
	            // The demo hint is inserted into the one-time and MOAS descriptions, never into
	            // the subscription one.
	            descriptionText = getString(R.string.commons_billing_activity_tvDescription_text_iab_onetime, getString(R.string.commons_billing_activity_tvDescription_demo_hint_part));
	        }
		} else if (LicenseManager.isMoasLicense()) {
            setTitle(R.string.commons_billing_activity_title_moas);
            descriptionText = getString(R.string.commons_billing_activity_tvDescription_text_moas, getString(R.string.commons_billing_activity_tvDescription_demo_hint_part));
		}
    }

    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
    	getMenuInflater().inflate(R.menu.menu_iab_view, menu);

    	menuHolder.moasFileItem = menu.findItem(R.id.commons_billing_menu_itMoasFile);
        menuHolder.moasKeyItem  = menu.findItem(R.id.commons_billing_menu_itMoasKey);
        
    	return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.commons_billing_menu_itMoasFile) {
            // Import a license file
            final boolean licenseValid = LicenseManager.needsActivation() || LicenseManager.needsMoasFile();
            if (licenseValid) {
                if (LicenseManager.instance.hasValidLicense()) {
                    showMoasConfigDialog();
                } else {
                    FileChooser.open(this, REQUEST_MOAS_FILE);
                }
            } else {
                showMoasRequiredDialog();
            }
        }
        
        if (id == R.id.commons_billing_menu_itMoasKey) {
            // Entry of activation code
            if (LicenseManager.needsActivation()) {
                if (LicenseManager.instance.hasValidLicense()) {
                    showMoasConfigDialog();
                } else {
                    showActivationDialog();
                }
            } else {
                showMoasRequiredDialog();
            }
        }
        
        // Every item counts as handled here; super never sees a selection.
        return true;
    }

    @Override
    public final boolean onPrepareOptionsMenu(final Menu menu) {
    	final boolean enterpriseEdition = LicenseManager.isMoasLicense();
    	final boolean licenseValid = LicenseManager.needsActivation() || LicenseManager.needsMoasFile();
    	final boolean activationPending = LicenseManager.needsActivation();
    	
        ((MenuItem) menuHolder.moasFileItem).setVisible(!enterpriseEdition || licenseValid);
        ((MenuItem) menuHolder.moasKeyItem).setVisible(!enterpriseEdition || activationPending);

        // Disable the items while a license task is running
        final boolean enabled = !LicenseManager.isTaskRunning();
        ((MenuItem) menuHolder.moasFileItem).setEnabled(enabled);
        ((MenuItem) menuHolder.moasKeyItem).setEnabled(enabled);
        
    	return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final void onResume() {
        super.onResume();
        
        // Cleared after showing, so each parked error appears once.
        if (pendingErrorMsg != null) {
            showMoasFileError(pendingErrorMsg);
            pendingErrorMsg = null;
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        
        // Check runtime permission for Enterprise version
        if (LicenseManager.isMoasLicense()) {
            final TApplication tapp = (TApplication) getApplication();
            
            final PermissionRequester requester = new PermissionRequester();
            ArrayList missing = new ArrayList<>();
            
            final PreferenceStore store = new PreferenceStore(this);
            // Permissions are checked only on the first start; the flag is then stored, and later
            // starts call the requester with an empty list.
            if (!store.getBoolean(CommonKeys.KEY_PERMISSIONS_ONLICENSEDLG_CHECKED, Boolean.FALSE)) {
                missing = PermissionChecker.check(this, false);
                store.setBoolean(Boolean.TRUE, CommonKeys.KEY_PERMISSIONS_ONLICENSEDLG_CHECKED);
            }
            requester.permissions.clear();
            requester.permissions.addAll(missing);
            requester.request(this);
        }
    }
}
