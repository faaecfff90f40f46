package app.scan2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import app.cf.PageFragment;
import app.config.AppConfiguration;
import app.hardware.ScanResult;
import app.menu.HostConfig;

import com.milerio.android.bluescanner.office.R;
import com.milerio.android.bluescanner.scanview.ScanViewActivity;

/**
 * Base of the pages of the scan screen: inflates the page layout, binds the screen state to it
 * and hands scan results to the page.
 */
public abstract class ScanViewFragment extends PageFragment implements View.OnClickListener {
    public ScanHost host;
    public final AppConfiguration appConfig = AppConfiguration.getInstance();
    public final AppConfiguration settings = appConfig;

    public ViewGroup overlayLayout;
    public View buttonBar;
    /** The editor toolbar of a form page, holding its submit buttons. */
    public View toolbar;
    public View submitButton;
    public View submitButtonLeft;
    public View sendIndicator;
    /** The toolbar notification of the send state. */
    public ToolbarNotification feedback;
    /** Shown while an update message is available. */
    public MenuItem updateMenuItem;
    /** A record made while the page had no host, sent by the next submit. */
    public ScanRecord pendingRecord;

    public abstract int getLayoutResId();

    public abstract void onScanResult(ScanResult scanResult);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        host = (ScanHost) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), container, false);
        onViewCreated(view);
        ScanViewState screenState = ((ScanViewActivity) host).screenState;
        bindState(screenState);
        updateVisibility(screenState);
        raiseOverlayViews();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // update message: the menu item follows the loading state, a message opens its dialog
        UpdateCheckViewModel viewModel = ((ScanViewActivity) host).viewModel;
        viewModel.loadingState.observe(getViewLifecycleOwner(), new ScanViewObserver(this, 0));
        viewModel.errorState.observe(getViewLifecycleOwner(), new ScanViewObserver(this, 1));
    }

    /** Looks up the views of the page; subclasses call this first. */
    public void onViewCreated(View view) {
        overlayLayout = view.findViewById(R.id.fragment_scan_view__layoutOverlay);
        buttonBar = view.findViewById(R.id.fragment_scan_view__layoutButtonBar);
        toolbar = view.findViewById(R.id.fragment_scan_view__layoutToolbar);
        submitButton = view.findViewById(R.id.fragment_scan_view__btSubmit);
        submitButtonLeft = view.findViewById(R.id.fragment_scan_view__btSubmitLeft);
        sendIndicator = view.findViewById(R.id.fragment_scan_view__ivSendIndicator);
        feedback = new ToolbarNotification(view.findViewById(R.id.fragment_scan_view__tvNotification));
        if (submitButton != null) {
            submitButton.setOnClickListener(this);
        }
        if (submitButtonLeft != null) {
            submitButtonLeft.setOnClickListener(this);
        }
    }

    public void bindState(ScanViewState screenState) {
    }

    /** Shows the submit button of the editor toolbar on the side the page asks for. */
    public void updateVisibility(ScanViewState screenState) {
        ViewVisibility toolbar = getEditorToolbarVisibility();
        if (submitButton != null) {
            submitButton.setVisibility(toolbar == ViewVisibility.VISIBLE ? View.VISIBLE : View.GONE);
        }
        if (submitButtonLeft != null) {
            submitButtonLeft.setVisibility(toolbar == ViewVisibility.VISIBLE_LEFTHANDED ? View.VISIBLE : View.GONE);
        }
    }

    public void raiseOverlayViews() {
    }

    public void prepareMenu(HostConfig hostConfig) {
    }

    public final void showScanResult(ScanResult scanResult) {
        onScanResult(scanResult);
    }

    public ViewVisibility getSecondaryVisibility(ScanViewState screenState) {
        return ViewVisibility.GONE;
    }

    public ViewVisibility getEditorToolbarVisibility() {
        return ViewVisibility.GONE;
    }

    @Override
    public void onClick(View view) {
    }

    public boolean handleBackPress() {
        return false;
    }

    /** Hides the soft keyboard of the page. */
    public void closeEditor() {
        View view = getView();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /** Shows the history statistics anew after they changed. */
    public void refreshStatistics() {
        refreshView();
    }

    public void refreshView() {
        if (host != null) {
            updateVisibility(((ScanViewActivity) host).screenState);
        }
    }
}
