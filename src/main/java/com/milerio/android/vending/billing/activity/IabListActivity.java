/*
 * Drives the main billing screen, which lists products and lets the user license the app either
 * through in-app billing or through MOAS license files and activation codes. onCreate builds the
 * styled headline and picks title and description by license kind, setWaiting redraws the screen
 * from the shared BillingListPresenter and LicenseManager state, and onUpdate and the options menu
 * route to the activation, config or MOAS-required dialogs or to the file chooser. Dialog clicks
 * come back through onDialogClick, where an entered activation code is submitted as a
 * LicenseController task on LicenseManager's executor, and a chosen license file comes back
 * through onActivityResult. Purchases, buttons and menu items are held back while
 * LicenseManager.isQueryRunning() reports a query in progress.
 */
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
import androidx.core.content.ContextCompat;
import ui.dialog.BaseDialog;
import ui.dialog.ConfigDialog;
import ui.dialog.DialogArgs;
import ui.dialog.DialogClickListener;
import app.license2.ActivationMode;
import app.license2.LicenseManager;
import app.license2.LicenseRecord;
import app.license2.LicenseState;
import app.license2.LicenseStatus;
import app.license2.LicenseController;
import app.license2.ProductDetailsEntry;
import permissions.PermissionChecker;
import app.permissions.PermissionRequester;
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
     * Request code that lets onActivityResult recognise the result of FileChooser.open.
     */
    private static final int REQUEST_MOAS_FILE     = 110;
    /**
     * These tags go into DialogArgs.tag and the dialog's dialogTag; onDialogClick compares a
     * clicked dialog's tag against them, and only the MOAS-required tag has a handler there.
     */
    private static final String DIALOG_MOAS_ERROR  = "dlgMoasFileError";
    private static final String DIALOG_MOAS_CONFIG = "dlgMoasAppConfig";
    private static final String DIALOG_MOAS_BUILD  = "dlgMoasRequired";
    
    // -------------------------------------------------------------------------

    public MenuItem moasFileItem;
    /**
     * Both items are looked up in onCreateOptionsMenu and stay null until the menu has been
     * created; onPrepareOptionsMenu uses them.
     */
    public MenuItem moasKeyItem;
    
    /**
     * Built once in onCreate with size, colour and bold spans, then set on the headline view by
     * every setWaiting call.
     */
    public SpannableStringBuilder headlineText;
    /**
     * Stays null when the license is neither in-app billing nor MOAS, in which case setWaiting
     * hides the description view.
     */
    public String                 descriptionText;
    /**
     * Holds a license-file import error raised while the activity was not resumed; onResume shows
     * it in a dialog and clears it.
     */
    public String                 pendingErrorMsg;

    public LinearLayout           productsLayout;
    public LinearLayout           errorLayout2;

    // -------------------------------------------------------------------------
    
    @Override
    public final void bindViews() {
		waitLayout         = findViewById(R.id.commons_billing_activity_layList);
		errorLayout        = findViewById(R.id.commons_billing_activity_layWait);

		productTitle          = findViewById(R.id.commons_billing_activity_tvDescription);
        productDetail         = findViewById(R.id.commons_billing_activity__tvHeadLine);
        productsLayout     = findViewById(R.id.commons_billing_activity_layProducts);
        errorLayout2       = findViewById(R.id.commons_billing_activity__layError);

		Button b = findViewById(R.id.commons_billing_activity_btManageSubscriptions);
		b.setOnClickListener(new ManageBillingClickListener(this, 0));
		// The manage-subscriptions button is shown only when the screen lists subscriptions.
		b.setVisibility(this.subs ? View.VISIBLE : View.GONE);
        // Kept in productBuy so setWaiting can enable it only while no license query runs.
        productBuy = b;

        // The refresh button uses the same listener class with index 1 and is likewise enabled
        // only while no query runs.
        viewDetails = b = findViewById(R.id.commons_billing_activity_btRefresh);
        b.setOnClickListener(new ManageBillingClickListener(this, 1));

		productStatus  = findViewById(R.id.commons_billing_activity_tvListEmpty);
		productError   = findViewById(R.id.commons_billing_activity_tvError);
        productPrice    = findViewById(R.id.commons_billing_activity_tvErrorInList);

        // Products list
        final ProductListAdapter adapter = new ProductListAdapter(this, this);

        final DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this,
            DividerItemDecoration.VERTICAL);
        final Drawable divider = ContextCompat.getDrawable(this,
            R.drawable.commons_milerio_divider);
        // Fails at once with a NullPointerException if the divider drawable cannot be loaded.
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
        // A purchase request made while a license query runs is dropped without feedback.
        if (!LicenseManager.isQueryRunning()) {
        	super.startPurchase(entry);
        }
    }

    @Override
    public final void onUpdate(final LicenseRecord status) {
        // Status updates arriving while a query runs are ignored entirely.
        if (!LicenseManager.isQueryRunning()) {
            final LicenseStatus state = status.status;
            // Any initialised, valid status acts only when NearlyExpired or Expired, by opening
            // the contact URL. For NotInit or Invalid, the first match wins: an existing valid
            // license shows the config dialog, else a pending activation opens the key dialog,
            // else a needed MOAS file opens the file chooser, else nothing happens.
            if (state != LicenseStatus.NotInit && state != LicenseStatus.Invalid) {
                if (state == LicenseStatus.NearlyExpired || state == LicenseStatus.Expired) {
                    final String url = getString(R.string.commons_milerio_contact_url);
                    // An empty contact URL resource turns this into a no-op.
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
        // With no description the view is made INVISIBLE, so it keeps its space; otherwise the
        // text is rendered as HTML with clickable links.
        if (TextUtils.isEmpty(info)) {
            productTitle.setVisibility(View.INVISIBLE);
        } else {
        	productTitle.setVisibility(View.VISIBLE);
        	productTitle.setText(HtmlFormatter.format(info));
        	productTitle.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // Because busy is set true just here, working below is always true, so waitLayout stays
        // visible and errorLayout hidden whatever autoRefresh holds.
        busy = true;

        productDetail.setText(headlineText);

        final BillingListPresenter viewState = this.viewState;

        final boolean autoRefresh = viewState.autoRefresh;
        final boolean working = busy;
        waitLayout.setVisibility(autoRefresh && !working ? View.GONE : View.VISIBLE);
        errorLayout.setVisibility(autoRefresh && !working ? View.VISIBLE : View.GONE);

        // Buttons are disabled while a license task is running
        final boolean updating = !LicenseManager.isQueryRunning();
        viewDetails.setEnabled(updating);
        productBuy.setEnabled(updating);
        // Makes onPrepareOptionsMenu run again so the menu items follow the same query state as
        // the buttons.
        invalidateOptionsMenu();

        final boolean noProducts = viewState.buildItemList().isEmpty();
        final String error = viewState.errorMessage;
                
        productStatus.setVisibility(noProducts ? View.VISIBLE : View.GONE);
        productError.setText(error);
        productError.setVisibility(TextUtils.isEmpty(error) ? View.GONE : View.VISIBLE);
        // The list-error text view is always hidden on this screen; errors show only in
        // productError.
        productPrice.setVisibility(View.GONE);

        // Exactly one of the product area and the error area is visible and enabled at a time,
        // chosen by whether the item list is empty.
        if (noProducts) {
            productDetail.setVisibility(View.GONE);
            productsLayout.setVisibility(View.GONE);
            productsLayout.setEnabled(false);
            errorLayout2.setVisibility(View.VISIBLE);
            errorLayout2.setEnabled(true);
        } else {
            productDetail.setVisibility(View.VISIBLE);
            productsLayout.setVisibility(View.VISIBLE);
            productsLayout.setEnabled(true);
            errorLayout2.setVisibility(View.GONE);
            errorLayout2.setEnabled(false);
        }

        // Passing false only redraws; true also restarts the product loader.
        if (waiting) {
            iabHelper.restartLoader(this);
        }
    }
    
    // ------------------------------------------------------------------------
    // Billing/Licensing
    // ------------------------------------------------------------------------
    
    public final void showActivationDialog() {
        // Offline, no dialog is shown, only a short toast.
        if (NetworkUtils.isOnline(getApplicationContext())) {
            // Check for a concurrent dialog request
            if ((ActivationKeyDialog) getSupportFragmentManager().findFragmentByTag("dlg_activation_key") == null) {
                final ActivationKeyDialog dialog = new ActivationKeyDialog();
                dialog.showIfAlive(this);
            }
        } else {
            Toast.makeText(getApplicationContext(), R.string.commons_error_no_internet, Toast.LENGTH_SHORT).show();
        }
    }

    public final void showMoasConfigDialog() {
        // A cancelable, OK-only message dialog; its settings travel to ConfigDialog in the
        // argument bundle under "ARG_CREATE_STRUCT".
        final DialogArgs args = new DialogArgs();
        args.cancelable = true;
        args.touchOutsideCancels = true;
        args.tag = DIALOG_MOAS_CONFIG;
        args.messageRes = R.string.commons_billing_dialog_moasLicensedViaAppConfig_message;
        args.cancelable = true;
        args.positiveRes = R.string.commons_button_ok;

        final ConfigDialog dialog = new ConfigDialog(null);
        final Bundle data = new Bundle();
        data.putParcelable("ARG_CREATE_STRUCT", args);
        dialog.setArguments(data);

        dialog.dialogTag = args.tag;
        dialog.showIfAlive(this);
    }
    
    // ------------------------------------------------------------------------
    
    public final void showMoasFileError(final String message) {
        // Shows the import error text in an OK-only dialog; onActivityResult calls this directly
        // while resumed, otherwise onResume calls it later with the saved message.
        final DialogArgs args = new DialogArgs();
        args.cancelable = true;
        args.touchOutsideCancels = true;
        args.tag = DIALOG_MOAS_ERROR;
        args.titleRes = R.string.commons_billing_menu_itMoasFile_title;
        args.messageRes = -1;
        args.messageText = message;
        args.positiveRes = R.string.commons_button_ok;

        final ConfigDialog dialog = new ConfigDialog(null);
        final Bundle data = new Bundle();
        data.putParcelable("ARG_CREATE_STRUCT", args);
        dialog.setArguments(data);

        dialog.dialogTag = args.tag;
        dialog.showIfAlive(this);
    }
    
    // ------------------------------------------------------------------------
    
    public final void showMoasRequiredDialog() {
        // Shown when the chosen MOAS action does not apply to the current license state.
        final DialogArgs args = new DialogArgs();
        args.cancelable = true;
        args.touchOutsideCancels = true;
        args.tag = DIALOG_MOAS_BUILD;
        args.messageRes = R.string.commons_billing_dialog_moasBuildRequired_message;
        args.positiveRes = R.string.commons_button_ok;

        final String urlDownload = getString(R.string.commons_MOAS_version_download);
        // The neutral link button is added only when the download URL resource is non-empty;
        // onDialogClick opens that same URL when it is pressed.
        if (!TextUtils.isEmpty(urlDownload)) {
            args.neutralRes = R.string.commons_billing_dialog_moasBuildRequired_btLink;
        }
        
        final ConfigDialog dialog = new ConfigDialog(null);
        final Bundle data = new Bundle();
        data.putParcelable("ARG_CREATE_STRUCT", args);
        dialog.setArguments(data);

        dialog.dialogTag = args.tag;
        dialog.showIfAlive(this);
    }
    
    // ------------------------------------------------------------------------
    // Dialog callback
    // ------------------------------------------------------------------------
    
    @Override
    public final void onDialogClick(final BaseDialog dialog, final DialogInterface itf, final int button) {
        // Clicks are dispatched by dialog tag; clicks from the config and file-error dialogs fall
        // through and do nothing.
        final String tag = dialog.getDialogTag();
        if ("dlg_activation_key".equals(tag)) {
            final ActivationKeyDialog info = (ActivationKeyDialog) dialog;

            String input = null;
            if (info.activationKeyInput.getText() != null) {
                // Dashes are stripped and the result trimmed, e.g. "AB12-CD34 " becomes
                // "AB12CD34".
                input = info.activationKeyInput.getText().toString().replaceAll("-", "").trim();
            }

            // An empty or missing key does nothing, not even a toast.
            if (!TextUtils.isEmpty(input)) {
                final LicenseManager manager = LicenseManager.instance;
                boolean started = false;
                // A new activation request starts only when no query is running; it carries the
                // key and takes its poll and retry timers from the manager's backoff settings.
                if (!LicenseManager.isQueryRunning()) {
                    final LicenseState request = new LicenseState(ActivationMode.ActivationCode);
                    request.token = input;
                    request.ready = true;
                    request.pollTimer = manager.licenseBackoff;
                    request.retryTimer = manager.activationBackoff;
                    // The task gets the application object held by the manager's sslSettings, cast
                    // to TApplication.
                    final LicenseController task = new LicenseController((TApplication) manager.sslSettings.application, request, manager);
                    // The submitted future is kept as the manager's pendingTask, and the query
                    // counts as started only if it is non-null.
                    if ((manager.pendingTask = manager.executor.submit(task)) != null) {
                        started = true;
                    }
                    if (started) {
                        // The manager is marked as running a task and its notifier announces the
                        // query start.
                        manager.taskStarted = true;
                        manager.notifier.sendMoasQueryStarted();
                    }
                }
                // Reached when a query was already running or the task was not submitted.
                if (!started) {
                    Toast.makeText(getApplicationContext(), R.string.commons_moas_licensing__toast_query_notstarted, Toast.LENGTH_LONG).show();
                }
            }
        } else if (DIALOG_MOAS_BUILD.equals(tag)) {
            // Only the neutral button of the MOAS-required dialog is handled; it opens the
            // download URL.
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
        // Only a successful file-chooser result is handled here; a cancelled chooser result, like
        // any other request, goes to the base class.
        if (requestCode == REQUEST_MOAS_FILE && resultCode == Activity.RESULT_OK) {
            try {
                // A false return from the import shows a "query not started" toast; an
                // IllegalArgumentException or IOException shows its message in the file-error
                // dialog.
                if (!LicenseManager.instance.importLicenseFile(data.getData())) {
                    Toast.makeText(getApplicationContext(), R.string.commons_moas_licensing__toast_query_notstarted, Toast.LENGTH_LONG).show();
                }
            } catch (final IllegalArgumentException | IOException ex) {
                // A dialog is shown only while the activity is resumed; otherwise the message
                // waits in pendingErrorMsg for onResume.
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
        // The layout is set before super.onCreate, so any view lookups made during the inherited
        // creation logic find these views.
        setContentView(R.layout.commons_activity_iab_list);

        String s = getString(R.string.commons_billing_activity_tvHeadLine_text);
        final SpannableStringBuilder ssb = new SpannableStringBuilder(s);
        // Each span covers the whole headline: 1.7 times the text size, the headline colour and
        // bold.
        ssb.setSpan(new RelativeSizeSpan(1.7f), 0, ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.commons_inapp_billing_headline_text_color)), 0, ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        headlineText = ssb;

        super.onCreate(savedInstanceState);

		// In-app billing picks the subscription or one-time title and description, and MOAS has
		// its own; any other license kind leaves the default title and a null descriptionText.
		if (LicenseManager.isIabLicense()) {
	        if (this.subs) {
	            setTitle(R.string.commons_billing_activity_title_iab_subscription);
	            descriptionText = getString(R.string.commons_billing_activity_tvDescription_text_iab_subscription);
	        } else {
	            setTitle(R.string.commons_billing_activity_title_iab_onetime);
	            // The demo hint text is passed in as a format argument of the one-time
	            // description.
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

    	// The items are kept so onPrepareOptionsMenu can change their visibility and enabled
    	// state.
    	moasFileItem = menu.findItem(R.id.commons_billing_menu_itMoasFile);
        moasKeyItem  = menu.findItem(R.id.commons_billing_menu_itMoasKey);
        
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
        
        // Every item counts as handled here; none is passed on to the base class.
        return true;
    }

    @Override
    public final boolean onPrepareOptionsMenu(final Menu menu) {
    	final boolean enterpriseEdition = LicenseManager.isMoasLicense();
    	final boolean licenseValid = LicenseManager.needsActivation() || LicenseManager.needsMoasFile();
    	final boolean activationPending = LicenseManager.needsActivation();
    	
        // Builds without a MOAS license show both items; with MOAS, the file item shows only when
        // activation or a file is needed, and the key item only when activation is needed.
        moasFileItem.setVisible(!enterpriseEdition || licenseValid);
        moasKeyItem.setVisible(!enterpriseEdition || activationPending);

        // Disable the items while a license task is running
        final boolean enabled = !LicenseManager.isQueryRunning();
        moasFileItem.setEnabled(enabled);
        moasKeyItem.setEnabled(enabled);
        
    	return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final void onResume() {
        super.onResume();
        
        // A saved import error is shown once, then cleared so the next resume does not repeat it.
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
            // The check runs only while the stored flag is false and then sets it, so on later
            // starts an empty list is passed to request.
            if (!store.getBoolean(CommonKeys.KEY_PERMISSIONS_ONLICENSEDLG_CHECKED, Boolean.FALSE)) {
                missing = PermissionChecker.check(this, false);
                store.setBoolean(Boolean.TRUE, CommonKeys.KEY_PERMISSIONS_ONLICENSEDLG_CHECKED);
            }
            requester.requests.clear();
            requester.requests.addAll(missing);
            requester.request(this);
        }
    }
}
