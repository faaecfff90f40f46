/*
 * Start page fragment with a start button and a buy button. The start button opens the setup
 * wizard when the configuration asks for settings, otherwise it launches the scan screen in a
 * cleared task. The buy button asks BillingManager to open a purchase. While resumed, the fragment
 * is the app launcher's state listener, so license changes refresh the buy button on the UI
 * thread. A back press is consumed with a toast unless it follows another one within a
 * resource-defined delay.
 */
package app.start;

import app.cf.PageFragment;

import app.config.AppConfiguration;
import app.license.LicenseStateListener;
import app.license2.BillingManager;
import app.logging.Logger;
import app.wizard.WizardEntry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.milerio.android.TApplication;
import com.milerio.android.bluescanner.office.R;
import com.milerio.android.bluescanner.scanview.ScanViewActivity;
import com.milerio.android.bluescanner.start.StartViewActivity;
import com.milerio.android.bluescanner.wizard.WizardActivity;

public class StartViewFragment extends PageFragment
        implements View.OnClickListener, LicenseStateListener
{
    public static final Logger LOG = StartViewActivity.LOG;

    /**
     * Both buttons are looked up in onActivityCreated; updateBuyButtonVisibility uses them, so it
     * must not run earlier.
     */
    public Button     startButton;
    public Button     buyButton;
    /**
     * The app configuration.
     */
    public AppConfiguration settings      = null;
    /**
     * True during the delay after a first back press; a second press in that window is not
     * consumed.
     */
    public boolean    exitPending         = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Fetched here because onActivityCreated and onClick both read the configuration.
        settings = AppConfiguration.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View fragmentView = inflater.inflate(R.layout.fragment_start_view, container, false);
        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        View fragmentView = getView();

        // Add listener to start button
        this.startButton = fragmentView.findViewById(R.id.fragment_start_view_btStart);
        this.startButton.setOnClickListener(this);

        // Only OFFICE mode rewrites the start label with a smaller second line; other modes keep
        // the layout's text.
        switch (settings.getCurrentAppMode()) {
            case WIRELESS:
                break;
            case OFFICE:
                String btnStart =
                        getString(R.string.fragment_start_view_btStart_label);
                String btnStartLine2 = getString(
                        R.string.fragment_start_view_btStart_label_line2);

                // The second line starts after the first line and the newline. For "Start" (5
                // characters) and "Scan now" (8 characters), the span covers 6 to 14, exactly the
                // second line, at 60% size.
                int startIndex = btnStart.length() + 1; // because "\n"
                int endIndex = btnStartLine2.length() + startIndex;
                SpannableStringBuilder spannable = new SpannableStringBuilder();

                spannable.append(btnStart).append("\n").append(btnStartLine2);
                spannable.setSpan(new RelativeSizeSpan(0.6f), startIndex, endIndex,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                this.startButton.setText(spannable);
                break;
            default:
                break;
        }


        // Add listener to buy button
        this.buyButton = fragmentView.findViewById(R.id.fragment_start_view_btBuy);
        this.buyButton.setOnClickListener(this);

        // Sets the initial visibility before onResume registers the state listener.
        updateBuyButtonVisibility();

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onPause()
    {
        TApplication app = (TApplication)getActivity().getApplication();
        // Unregistered while paused so the launcher stops calling into a fragment that is not in
        // front.
        app.appLauncher.stateListener = null;
        super.onPause();
    }

    @Override
    public void onResume()
    {
        TApplication app = (TApplication)getActivity().getApplication();
        // Registered before the pending flag is checked, so a change is not lost between the two
        // steps.
        app.appLauncher.stateListener = this;
        // Deliver a state change that happened while no listener was registered
        if (app.appLauncher.pendingStateChange) {
            // Cleared before delivering, so each flagged change is delivered only once.
            app.appLauncher.pendingStateChange = false;
            onStateChanged();
        }
        // Refreshed unconditionally as well, in case the license state changed without a flagged
        // change.
        updateBuyButtonVisibility();
        super.onResume();
    }

    @Override
    public void onStateChanged()
    {
        // The callback may arrive on another thread, so the update is posted to the UI thread. It
        // is skipped when the fragment has no activity.
        Activity act = getActivity();

        if (act != null) {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    updateBuyButtonVisibility();
                }
            });
        }
    }

    @Override
    public void onClick(View clicked)
    {
        if (clicked == this.startButton) {
            // Start the wizard (if required) or the scan view further on
            final boolean askForSettings = this.settings.askForSettings();
            if (askForSettings) {
                // Open wizard
                final Bundle extras = new Bundle();
                extras.putSerializable(WizardActivity.EXTRA_CALLING_CONTEXT, WizardEntry.AppStart);
                // Marks the wizard as entered from app start.
                WizardActivity.startWizard(getActivity(), extras);
            }
            else {
                // Open scan activity
                final Intent messageIntent = new Intent(getActivity(), ScanViewActivity.class);

                // Clears the current task, so going back from the scan screen does not return to
                // this page.
                messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent
                        .FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(messageIntent);
            }
        }
        else if (clicked == this.buyButton) {
            BillingManager bill = BillingManager.instance;
            if (bill != null) {
                bill.openPurchase();
            }
        }
        // Refreshes the buy button after either click.
        this.updateBuyButtonVisibility();
    }

    @Override
    public boolean handlesBackPress()
    {
        if (!exitPending) {
            exitPending = true;
            final Context context = getActivity();
            final CharSequence text = context.getString(R.string.barcode_scanner_activity_exit_text);
            Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            toast.show();

            // Reset the exit flag after the delay
            Handler handler = new Handler();
            // Resets the flag after the configured delay, so a later press starts the two-press
            // sequence over.
            handler.postDelayed(() -> exitPending = false,
                    context.getResources().getInteger(R.integer.barcode_scanner_back_button_delay_ms));

            // Returning true consumes the first press.
            return true;
        }
        // Returning false leaves the second press to the host, which can then exit.
        return false;
    }

    /**
     * The buy button is shown only when a billing manager exists, it reports one of its feature
     * sets, and the launcher is not licensed. Without a manager, or when licensed, the button is
     * gone.
     */
    public void updateBuyButtonVisibility() {
        FragmentActivity activity = getActivity();
        // Without an activity, the buy button is hidden and the start button disabled.
        if (activity == null) {
            buyButton.setVisibility(View.GONE);
            startButton.setEnabled(false);
            LOG.fine("StartViewFragment: Listener not initialized!");
            return;
        }
        final boolean isBuyVisible;
        if (buyButton != null) {
            BillingManager bill = BillingManager.instance;
            if (bill != null) {
                BillingManager current = bill;
                isBuyVisible = current.hasIabFeatures() || current.hasMoasFeatures()
                        ? !((TApplication)current.getApplication()).appLauncher.isLicensed()
                        : false;
            }
            else {
                isBuyVisible = false;
            }
            this.buyButton.setVisibility(isBuyVisible ? View.VISIBLE : View.GONE);
        }
    }
}
