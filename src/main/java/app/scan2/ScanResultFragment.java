/*
 * Shows the latest scan on the scan screen and starts new scans from two on-screen buttons.
 * bindState renders the scanned text, its description and any captured image, then decides whether
 * a tap opens the data in another app or runs a web search. That choice is stored in actionHelper,
 * and onClick reads it back to launch the intent. Each button starts a scan on click or on
 * touch-down, by its configured start mode. onScanResult saves each new result into the host's
 * screen state and submits form records built from it.
 */
package app.scan2;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.milerio.android.bluescanner.office.R;
import com.milerio.android.bluescanner.preferences.activity.PreferencesActivity;
import com.milerio.android.bluescanner.scanview.ScanViewActivity;

import java.io.UnsupportedEncodingException;
import java.security.InvalidParameterException;
import java.util.List;

import app.config.ScanListenerRegistry;
import app.common.MultiPurposeHolder;
import app.common.TaggedHolder;
import app.hardware.BatchMode;
import app.hardware.ScanButton;
import app.hardware.ScanController;
import app.hardware.ScanResult;
import app.hardware.ScannerType;
import app.hardware.StartMode;
import app.hardware.ViewType;
import app.menu.HostConfig;
import app.scan3.ScanResultData;
import app.scan3.ScanImage;
import app.util.EnumResolver;
import app.util.ExtraKeyBuilder;

public class ScanResultFragment extends ScanViewFragment implements View.OnLongClickListener, View.OnTouchListener {

    /**
     * primary holds the Intent to launch and secondary the ScanMode, OPEN or SEARCH; bindState
     * writes both and onClick reads them, and its owner is this fragment, cast back to reach the
     * activity.
     */
    public final TaggedHolder actionHelper = new TaggedHolder(this);

    /**
     * View references are looked up in onViewCreated and stay null until then, so the binding and
     * visibility methods depend on it having run.
     */
    public TextView scanDataView;
    public ImageView searchDataView;
    public ImageView openDataButton;
    public ImageView resultImageView;
    public LinearLayout scanResultLayout;
    public Button softwareButton1;
    public Button softwareButton2;

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_scan_view__editdefault;
    }

    @Override
    public final void onViewCreated(final View view) {
        super.onViewCreated(view);

        scanResultLayout = view.findViewById(R.id.fragment_scan_view__edit_layoutScanResult);

        scanDataView = view.findViewById(R.id.fragment_scan_view__edit_tvScanData);
        // The scrolling movement method lets long data scroll inside the view; a tap copies the
        // data as text and a long press copies it as hex.
        scanDataView.setMovementMethod(new ScrollingMovementMethod());
        scanDataView.setOnClickListener(this);
        scanDataView.setOnLongClickListener(this);

        resultImageView = view.findViewById(R.id.fragment_scan_view__edit_ivScanResultImage);

        openDataButton = view.findViewById(R.id.fragment_scan_view__edit_ivOpenScanData);
        openDataButton.setOnClickListener(this);
        searchDataView = view.findViewById(R.id.fragment_scan_view__edit_ivSearchScanData);
        searchDataView.setOnClickListener(this);

        softwareButton1 = view.findViewById(R.id.fragment_scan_view__edit_btScan_1);
        softwareButton1.setOnClickListener(this);
        // Only button 1 gets a long-click listener, which opens preferences; both buttons get
        // touch listeners for the on-touch start mode.
        softwareButton1.setOnLongClickListener(this);
        softwareButton1.setOnTouchListener(this);
        softwareButton2 = view.findViewById(R.id.fragment_scan_view__edit_btScan_2);
        softwareButton2.setOnClickListener(this);
        softwareButton2.setOnTouchListener(this);
    }

    @Override
    public final void bindState(final ScanViewState screenState) {
        super.bindState(screenState);

        final ScanResult scanResult = screenState.scanResult;
        // A result without a last item only hides both action icons in the else branch and leaves
        // the text as it was.
        if (scanResult != null && scanResult.lastItem != null) {
            final MultiPurposeHolder scanItem = scanResult.lastItem;

            final Context context = appConfig.prefs.context;
            final String description = scanItem.describeScanData(context);
            // The third slot of the item holds the scanned data as a String; it is shortened for
            // display below, but the full value feeds the intents.
            String scanData = (String) scanItem.third;

            // open the scanned data if an app can handle it, otherwise offer a web search
            final Context hostContext = ((ScanResultFragment) actionHelper.owner).getActivity();
            // Without an activity, actionHelper keeps whatever a previous bind stored, and the
            // icons below follow that old choice.
            if (hostContext != null) {
                boolean canOpen = false;
                try {
                    // primary is set before the resolve check and replaced by a search intent when
                    // no installed app handles the URI or createViewIntent throws
                    // InvalidParameterException, so secondary ends as OPEN or SEARCH.
                    final Intent viewIntent = ExtraKeyBuilder.createViewIntent(Uri.parse(scanData));
                    actionHelper.primary = viewIntent;
                    if (viewIntent.resolveActivity(hostContext.getPackageManager()) != null) {
                        actionHelper.secondary = ScanMode.OPEN;
                        canOpen = true;
                    }
                } catch (final InvalidParameterException ignored) {
                    // fall back to a web search
                }
                if (!canOpen) {
                    final Intent searchIntent = new Intent(Intent.ACTION_WEB_SEARCH);
                    actionHelper.primary = searchIntent;
                    searchIntent.putExtra("query", scanData);
                    actionHelper.secondary = ScanMode.SEARCH;
                }
            }

            // the maximum length may be defined as a string resource
            final Resources resources = context.getResources();
            final TypedValue value = new TypedValue();
            // Passing true resolves references, so value.type tells whether the resource ends as a
            // string or an integer; a string is parsed with a fallback of 0, which would shorten
            // any non-empty data to just "...".
            resources.getValue(R.integer.barcode_activity_scan_max_len_barcode_data, value, true);
            final int maxLength;
            if (value.type == TypedValue.TYPE_STRING) {
                maxLength = EnumResolver.parseInt(
                        resources.getString(R.integer.barcode_activity_scan_max_len_barcode_data), 0);
            } else {
                maxLength = resources.getInteger(R.integer.barcode_activity_scan_max_len_barcode_data);
            }
            // With a maximum of 5, ABCDEFG becomes ABCDE..., 8 characters, while data at or under
            // the limit stays whole.
            if (scanData.length() > maxLength) {
                scanData = scanData.substring(0, maxLength) + "...";
            }

            final SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(scanData);
            ssb.append("\n");
            ssb.append("(" + description + ")");

            // Spans use the length after truncation: with ABCDE... the green color covers
            // characters 0 to 8, and the small size covers from 8 to the end, the line break and
            // the bracketed description.
            if (actionHelper.secondary == ScanMode.OPEN) {
                final int color = getResources().getColor(R.color.color_green);
                ssb.setSpan(new ForegroundColorSpan(color), 0, scanData.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            final int dimension = getResources().getDimensionPixelSize(R.dimen.text_size_small);
            ssb.setSpan(new AbsoluteSizeSpan(dimension), scanData.length(), ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            scanDataView.setText(ssb);

            final app.scan3.ScanResult resultData = scanResult.data;
            final ScanImage scanImage = resultData != null ? resultData.image : null;
            // resultImageView is null-checked here and in updateVisibility, unlike the other
            // views, and the image bytes are decoded into a new bitmap on every bind.
            if (resultImageView != null && scanImage != null) {
                final byte[] bytes = scanImage.bytes;
                resultImageView.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
            }

            // After a bind with an activity, exactly one of the open and search icons is visible,
            // matching secondary.
            openDataButton.setVisibility(actionHelper.secondary == ScanMode.OPEN ? View.VISIBLE : View.GONE);
            searchDataView.setVisibility(actionHelper.secondary == ScanMode.SEARCH ? View.VISIBLE : View.GONE);
        } else {
            openDataButton.setVisibility(View.GONE);
            searchDataView.setVisibility(View.GONE);
        }

        // Update button texts
        final ScanListenerRegistry eConfig = appConfig.scannerSettings;
        final ScanButton button1 = ScanButton.SoftwareButton1;
        softwareButton1.setText(eConfig.buildScanButtonText(button1));
        final ScanButton button2 = ScanButton.SoftwareButton2;
        // Button 2 text is set only when its scanner is available; its visibility is handled in
        // updateVisibility.
        if (eConfig.getScannerInfo(button2).isAvailable()) {
            softwareButton2.setText(eConfig.buildScanButtonText(button2));
        }
    }

    @Override
    public final void updateVisibility(final ScanViewState screenState) {
        super.updateVisibility(screenState);

        // compute states
        boolean showImageView = false;
        boolean showScanDataView = false;

        // check screen state
        final ScanResult scanResult = screenState.scanResult;
        if (scanResult != null) {
            final app.scan3.ScanResult resultData = scanResult.data;
            final ScanImage scanImage = resultData != null ? resultData.image : null;
            // The image is shown only when the result carries one and the screen height in dp is
            // strictly greater than the resource value; with 500, a 480 dp screen hides it and a
            // 600 dp screen shows it.
            if (scanImage != null) {
                // show the image only on screens that are tall enough
                final Resources resources = getResources();
                final int minScreenHeight = resources.getInteger(R.integer.MIN_SCREEN_HEIGHT_BUY_BUTTON);
                showImageView = resources.getConfiguration().screenHeightDp > minScreenHeight;
            }
            // The data text is shown whenever a result has a last item, independent of the image.
            showScanDataView = scanResult.lastItem != null;
        }

        // apply compute states
        if (resultImageView != null) {
            resultImageView.setVisibility(showImageView ? View.VISIBLE : View.GONE);
        }
        scanDataView.setVisibility(showScanDataView ? View.VISIBLE : View.GONE);

        // The button2 is only visible if it is available
        softwareButton2.setVisibility(appConfig.scannerSettings.getScannerInfo(ScanButton.SoftwareButton2).isAvailable() ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void raiseOverlayViews() {
        // A Z translation of 100 draws the button bar and result layout above sibling views of
        // lower elevation.
        buttonBar.setTranslationZ(100.0f);
        scanResultLayout.setTranslationZ(100.0f);
    }

    @Override
    public final void prepareMenu(final HostConfig hostConfig) {
        super.prepareMenu(hostConfig);
        final MenuItem menuItem = hostConfig.menuItem;
        if (menuItem != null) {
            // The host's menu item is hidden while this fragment prepares the menu.
            menuItem.setVisible(false);
        }
    }

    @Override
    public final void onScanResult(final ScanResult scanResult) {
        // Later binds and copyScanData read the result from the host's screen state; without a
        // host it is not stored, but records are still built.
        final ScanViewState screenState = host != null ? ((ScanViewActivity) host).screenState : null;
        if (screenState != null) {
            screenState.scanResult = scanResult;
        }

        final app.scan3.ScanResult resultData = scanResult.data;
        // Results flagged as consumed are not submitted again, while a result with no data part
        // still produces records.
        if (resultData == null || !resultData.consumed) {
            final ScanRecord[] records = ScanRecord.createAll(
                    appConfig.prefs.context, scanResult
            );

            for (final ScanRecord eachRecord : records) {
                final ScanViewActivity activity = (ScanViewActivity) host;
                if (activity != null) {
                    activity.submitForm(eachRecord);
                } else {
                    // Without a host, pendingRecord is overwritten on each pass, so only the last
                    // of several records stays pending.
                    pendingRecord = eachRecord;
                }
            }
        }
    }

    @Override
    public final ViewVisibility getSecondaryVisibility(final ScanViewState screenState) {
        // The secondary area follows the manual input flag of the screen state.
        return screenState.manualInputEnabled ? ViewVisibility.VISIBLE : ViewVisibility.GONE;
    }

    @Override
    public final ViewVisibility getEditorToolbarVisibility() {
        return ViewVisibility.GONE;
    }

    @Override
    public final void onClick(final View v) {
        // Each button starts a scan here only in ON_CLICK mode; in ON_TOUCH mode onTouch starts
        // it, so a button never starts from both paths.
        if (v == softwareButton1) {
            final ScanButton buttonType = ScanButton.SoftwareButton1;
            // run scan only, if the button starts on click
            if (appConfig.scannerSettings.getScannerInfo(buttonType).getStartMode() == StartMode.ON_CLICK) {
                runSoftwareButtonAction(buttonType);
            }
        } else if (v == softwareButton2) {
            final ScanButton buttonType = ScanButton.SoftwareButton2;
            // run scan only, if the button starts on click
            if (appConfig.scannerSettings.getScannerInfo(buttonType).getStartMode() == StartMode.ON_CLICK) {
                runSoftwareButtonAction(buttonType);
            }
        } else if (v == scanDataView) {
            copyScanData(false);
        } else if (v == openDataButton || v == searchDataView) {
            // Both icons launch whatever intent bindState stored in primary: the view intent for
            // OPEN or the web search for SEARCH.
            final FragmentActivity activity = ((ScanResultFragment) actionHelper.owner).getActivity();
            if (activity != null) {
                final Intent intent = (Intent) actionHelper.primary;
                ExtraKeyBuilder.startActivitySafely(activity, intent);
            }
        } else {
            // Views not handled here go to the superclass and return early; every handled click,
            // even one that started no scan, ends in refreshView.
            super.onClick(v);
            return;
        }
        refreshView();
    }

    public final void runSoftwareButtonAction(final ScanButton button) {
        final ScanViewActivity activity = (ScanViewActivity) host;
        if (activity != null) {
            // No scan starts without a host or while saving is blocked.
            if (!activity.isSaveBlocked()) {
                // check demo counters
                final ScanController scanController = activity.navigator;
                // The demo limit is checked only when the button's action resolves to LIVE batch
                // mode; other modes start the scan without consulting isDemoJammed(4).
                final BatchMode batchMode = MultiPurposeHolder.resolveScannerAction(
                        ViewType.SCANNER_VIEW,
                        button
                );

                // in live mode the scan is skipped once the demo limit is reached
                if (batchMode != BatchMode.LIVE || !activity.isDemoJammed(4)) {
                    // A null bundle starts the scan with no extra settings, unlike the SETTINGS
                    // bundle the bridge commands pass.
                    final Bundle bundle = null;
                    scanController.startScan(ViewType.SCANNER_VIEW, button, bundle);
                }
            }
        }
    }

    public final void copyScanData(final boolean asHex) {
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            final ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(
                    Context.CLIPBOARD_SERVICE
            );
            if (clipboard != null) {
                final ScanViewActivity viewActivity = (ScanViewActivity) host;
                // The copy comes from the last item stored in the host's screen state, so nothing
                // is copied before a result arrives.
                final ScanResult scanResult = viewActivity.screenState.scanResult;
                final MultiPurposeHolder scanResultItem = scanResult != null ? scanResult.lastItem : null;
                if (scanResultItem != null) {
                    final String name = activity.getString(
                            R.string.activity_scan_view__clipdata_label__scandata
                    );
                    if (asHex) {
                        try {
                            // In hex mode a failed encoding shows the not-copied toast and leaves
                            // the clipboard unchanged.
                            final CharSequence rawData = scanResultItem.encodeHexString();
                            clipboard.setPrimaryClip(ClipData.newPlainText(name, rawData));
                            final Toast toast = Toast.makeText(
                                    activity,
                                    R.string.activity_scan_view__toast_hexDataCopiedToClipboard,
                                    Toast.LENGTH_SHORT
                            );
                            toast.show();
                        } catch (final UnsupportedEncodingException ignored) {
                            final Toast toast = Toast.makeText(
                                    activity,
                                    R.string.activity_scan_view__toast_hexDataNotCopiedToClipboard,
                                    Toast.LENGTH_SHORT
                            );
                            toast.show();
                        }

                    } else {
                        // Plain mode copies the value from the item's fourth slot, or an empty
                        // string when that slot is null.
                        final ScanResultData resultData = (ScanResultData) scanResultItem.fourth;
                        final CharSequence content = resultData != null ? resultData.value : "";
                        clipboard.setPrimaryClip(ClipData.newPlainText(name, content));

                        final Toast toast = Toast.makeText(
                                activity,
                                R.string.activity_scan_view__toast_dataCopiedToClipboard,
                                Toast.LENGTH_SHORT
                        );
                        toast.show();
                    }
                }
            }
        }
    }

    @Override
    public final boolean onLongClick(final View v) {
        if (v == softwareButton1) {
            // A long press opens preferences only in ON_CLICK mode, where the press is not used
            // for scanning, yet the long click is consumed with true either way.
            if (appConfig.scannerSettings.getScannerInfo(ScanButton.SoftwareButton1).getStartMode() == StartMode.ON_CLICK) {
                PreferencesActivity.launch(getActivity(), true);
            }
        } else if (v == scanDataView) {
            copyScanData(true);
        } else {
            // Returning false lets other handlers process long clicks on views not handled here.
            return false;
        }
        return true;
    }

    @Override
    public final boolean onTouch(final View v, final MotionEvent event) {
        int action = event.getAction();
        ScanButton softwareButton = null;
        // Only touch-down and touch-up are considered, and neither while saving is blocked; moves
        // and cancels leave softwareButton null.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
            if (!((ScanViewActivity) host).isSaveBlocked()) {
                if (v == softwareButton1) {
                    softwareButton = ScanButton.SoftwareButton1;
                } else if (v == softwareButton2) {
                    softwareButton = ScanButton.SoftwareButton2;
                }
            }
        }
        // run scan only, if the button starts on touch
        if (softwareButton != null &&
                appConfig.scannerSettings.getScannerInfo(softwareButton).getStartMode() == StartMode.ON_TOUCH) {
            ScanController navigator;
            ViewType viewType;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Touch-down starts the scan the same way a click does in ON_CLICK mode.
                    runSoftwareButtonAction(softwareButton);
                    break;
                case MotionEvent.ACTION_UP:
                    // Check if Trigger must be released
                    navigator = ((ScanViewActivity) host).navigator;
                    viewType = ViewType.SCANNER_VIEW;
                    // On touch-up a hardware scanner is told to stop so its trigger is released,
                    // while other scanner types get no stop call; the shared static ScanController
                    // state is reset for every type.
                    ScannerType scannerType = MultiPurposeHolder.resolveButtonType(viewType, softwareButton);
                    switch (scannerType) {
                        case HARDWARE:
                            navigator.scannerManager.stopScanning();
                            break;
                        default:
                            break;
                    }
                    ScanController.state.resetFields();
                    break;
            }
        }
        // Returning false leaves the event unconsumed, so click handling still runs, but onClick
        // does nothing for an ON_TOUCH button because it checks for ON_CLICK.
        return false;
    }

}
