/*
 * Shows a non-cancelable alert dialog with a progress bar and a message containing a clickable
 * link while a countdown runs for the demo jammer. The host must implement DialogListener and is
 * also cast to DemoJammerActivity, whose shared state supplies max, startProgress, progress and
 * the configuration. onCreateDialog builds the views. onShow starts the countdown timer once.
 * updateDialog then refreshes the message, the progress and the positive button's enabled state
 * from that state each time it is called.
 */
package app.jammer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.config.AppMode;
import app.device.TaggedLogger;
import app.license2.BillingManager;
import app.logging.Logger;
import jammer.DemoJammerState;

import com.milerio.android.bluescanner.demojammer.DemoJammerActivity;
import com.milerio.android.bluescanner.office.R;

/**
 * Shows a progress dialog with a countdown, used by the demo jammer.
 */
public class DemoJammerDialog extends DialogFragment implements DialogInterface.OnShowListener
{
    /**
     * Shares the activity's logger, so dialog and activity entries appear under the same logger.
     */
    public static final Logger LOG = DemoJammerActivity.LOG;

    /** The listener communicating with the activity. */
    public DialogListener    listener      = null;
    /**
     * Assigned in onCreateDialog; updateDialog writes into it and progressBar without a null
     * check, so it relies on onCreateDialog having run first.
     */
    public TextView          messageView;
    public ProgressBar       progressBar;
    /**
     * Null until onShow creates it; a non-null value stops a later show from starting a second
     * timer.
     */
    public JammerCountDownTimer countDownTimer = null;
    /**
     * Null until onCreateDialog creates it; updateDialog only toggles the positive button once
     * this is set.
     */
    public AlertDialog       alertDialog;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAttach(Activity _activity)
    {
        // From API 23 the framework calls onAttach(Context), which attaches the listener before
        // its super call reaches this overload, so the check prevents attaching twice; on older
        // releases only this overload runs.
        if (Build.VERSION.SDK_INT < 23) {
            attachListener(_activity);
        }
        super.onAttach(_activity);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAttach(Context _context)
    {
        attachListener(_context);
        super.onAttach(_context);
    }

    /**
     * Stores the context as listener; it has to implement {@link DialogListener}.
     */
    public void attachListener(Context _context)
    {
        LOG.info("**** initListener, this=%s", this);
        // Fails fast when the host does not implement DialogListener; other methods additionally
        // cast it to DemoJammerActivity.
        if (!(_context instanceof DialogListener)) {
            throw new RuntimeException("Internal Error: " + _context.toString() + " " +
                    "must implement DialogListener");
        }
        listener = (DialogListener)_context;
        LOG.debug("onAttach: listener attached %s", listener);
    }

    @Override
    public void onDetach()
    {
        LOG.info("**** onDetach");
        super.onDetach();
        // Cleared after detaching so onShow and updateDialog, which both test for null, stop
        // reading the activity state.
        listener = null;
    }

    /**
     * {@inheritDoc}
     */
    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle _savedInstanceState)
    {
        // Build dialog
        View dialogContentView = getActivity().getLayoutInflater().inflate(
                R.layout.dialog_demo_jammer, null);

        // Safe to read because onAttach has already stored the listener; the state's max becomes
        // the progress bar's upper bound.
        DemoJammerActivity listenerActivity = (DemoJammerActivity)listener;
        DemoJammerState demoJammerState = listenerActivity.state;

        // Select and fill in text field
        messageView = (TextView)dialogContentView.findViewById(R.id
                .dialog_demo_jammer_tvMessage);
        // LinkMovementMethod makes the clickable spans in the message react to taps, and the
        // transparent highlight hides the press color.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        messageView.setHighlightColor(Color.TRANSPARENT);

        // Set up progress
        progressBar = (ProgressBar)dialogContentView.findViewById(R.id.dialog_demo_jammer_progress);
        // The bar runs from 0 to max; it starts empty and updateDialog immediately sets the real
        // progress.
        progressBar.setMax(demoJammerState.max);
        progressBar.setProgress(0);

        // On the first call alertDialog is still null, so only text and progress are set; the
        // button state follows when onShow calls updateDialog again.
        updateDialog();

        // Create Builder
        AlertDialog.Builder materialBuilder = new AlertDialog.Builder(getActivity());

        // Both buttons share DialogButtonListener, told apart by the values 1 for positive and 0
        // for neutral.
        materialBuilder.setView(dialogContentView).setTitle(TaggedLogger.getInstance().tag)
                .setPositiveButton(R.string.dialog_demo_jammer_button_positive_text, new
                        DialogButtonListener(this, 1))
                .setNeutralButton(R.string.dialog_demo_jammer_button_neutral_text, new
                        DialogButtonListener(this, 0));

        // Do not allow canceling
        setCancelable(false);

        alertDialog = materialBuilder.create();
        // Registering as show listener delays starting the countdown until the dialog is actually
        // on screen.
        alertDialog.setOnShowListener(this);

        return alertDialog;
    }

    /**
     * Inserts the link text into the formatted message, finds its first occurrence and covers
     * exactly that range with a DemoLinkSpan. For a link "here" inside "Tap here now", the span
     * runs from 4 to 8. The message resource must contain the link text, otherwise indexOf yields
     * -1 and setSpan gets a negative start.
     */
    public SpannableString buildLinkMessage()
    {
        // Add a link to the Builder

        DemoLinkSpan demoLinkSpan = new DemoLinkSpan(this);
        CharSequence linkText = getString(R.string.dialog_demo_jammer_tvMessage_text_link);
        CharSequence message = getString(R.string.dialog_demo_jammer_tvMessage_iab_text, linkText);
        int linkStartIndex = message.toString().indexOf(linkText.toString());
        SpannableString spannableLink = new SpannableString(message);

        spannableLink.setSpan(demoLinkSpan, linkStartIndex,
                linkStartIndex + linkText.length(), Spannable
                        .SPAN_INCLUSIVE_INCLUSIVE);
        return spannableLink;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCancel(DialogInterface _dialog)
    {
        // Reports the cancel to the host; with setCancelable(false), back presses and outside
        // touches do not cancel the dialog.
        listener.onDemoDialogCanceled();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onShow(DialogInterface _dialog)
    {
        // Runs only for the first show while attached. The timer length is the remaining progress:
        // with max 100 and startProgress 30, it is created with 70, using 100 and 0 as its other
        // arguments.
        if (listener != null && countDownTimer == null) {
            DemoJammerActivity listenerActivity = (DemoJammerActivity)listener;
            final DemoJammerState demoJammerState = listenerActivity.state;
            countDownTimer = new JammerCountDownTimer(this, demoJammerState.max - demoJammerState
                    .startProgress, 100, 0);
            countDownTimer.start();
        }
        // Called on every show so the positive button reflects the progress now that alertDialog
        // exists.
        updateDialog();
    }

    /**
     * Re-reads DemoJammerState on each call and does nothing once the listener is detached.
     */
    public void updateDialog()
    {
        if (listener != null) {
            DemoJammerActivity listenerActivity = (DemoJammerActivity)listener;
            DemoJammerState demoJammerState = listenerActivity.state;

            // Update the message view
            CharSequence message;
            AppMode currentAppMode = demoJammerState.configuration.getCurrentAppMode();
            // WIRELESS and OFFICE both end up with buildLinkMessage, whatever the billing state;
            // only any other mode shows the plain error text.
            switch (currentAppMode) {
                case WIRELESS: {
                    // The billing manager may not exist yet; that case falls through to the same
                    // link message as the fallback.
                    BillingManager bm = BillingManager.instance;
                    if (bm != null) {
                        if (bm.hasMoasFeatures()) {
                            // Build message, a part of text is clickable for MOAS
                            String feats = getString(R.string
                                    .bluescanner_preferences_demo_moas_part2);
                            String options = getString(R.string
                                    .bluescanner_preferences_demo_moas_part4);
                            String message1 = getString(R.string
                                    .bluescanner_preferences_demo_moas_part1) + feats +
                                    getString(R.string.bluescanner_preferences_demo_moas_part3) +
                                    options + getString(R.string.bluescanner_preferences_demo_moas_part5);
                            SpannableString messageWithClickableLinks = new
                                    SpannableString(message1);
                            MoasSpan activeModeClick = new MoasSpan(0);
                            MoasSpan demoSettingsClick = new MoasSpan(1);
                            messageWithClickableLinks.setSpan(activeModeClick, message1.indexOf
                                    (feats), message1.indexOf(feats) + feats.length(),
                                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            messageWithClickableLinks.setSpan(demoSettingsClick, message1
                                    .indexOf(options), message1.indexOf(options) + options.length(),
                                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            message = buildLinkMessage();
                            break;
                        } else if (bm.hasIabFeatures()) {
                            message = buildLinkMessage();
                            break;
                        }
                    }
                    // When no license information is yet retrieved from Store, consider IAB the
                    // fallback
                    message = buildLinkMessage();
                    break;
                }

                case OFFICE:
                    message = buildLinkMessage();
                    break;

                default:
                    message = "Internal Error: Invalid application mode!";
                    break;
            }
            messageView.setText(message);

            // Mirrors the shared progress; the bar's maximum was fixed in onCreateDialog.
            progressBar.setProgress(demoJammerState.progress);

            if (alertDialog != null) {
                // Enable/disable the OK button
                boolean isEnabled = demoJammerState.progress >= demoJammerState.max;
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(isEnabled);
            }
        }
    }

}
