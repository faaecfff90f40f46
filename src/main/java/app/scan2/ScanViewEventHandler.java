/*
 * Turns history-service callbacks and activity lifecycle events into status changes on the scan
 * screen's ScanViewActivity. When the activity is attached, each callback updates it directly.
 * Otherwise a save error, a record to save or a form-query summary waits in the shared
 * ScanViewState until ON_START replays it. After a record is inserted, the handler picks a send
 * status, may show the app-rating prompt, and then either restarts scanning or shows the response.
 * Feedback from the environment's listeners goes to a form-query script, the feedback page or a
 * history-detail reload, depending on the app mode and the visible fragment.
 */
package app.scan2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.milerio.android.bluescanner.historyservice.HistoryLocalService;
import com.milerio.android.bluescanner.office.R;
import com.milerio.android.bluescanner.scanview.ScanViewActivity;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import app.common.MultiPurposeHolder;

import app.config.AppMode;

import app.dialog.OnDialogClickListener;

import app.camera.AppRatingHelper;

import rate.AppRate;

import app.cf.PageFragment;

import app.logging.Logger;


import app.connection.ConnectionInfoMessage;
import app.connection.ConnectionStatus;
import app.connection.HistoryEnvironment;
import app.connection.HistoryError;
import app.connection.HistoryErrorCause;
import app.connection.HistoryStatus;

import addin.pairing.AddInResponse;
import addin.pairing.BaseRequest;
import addin.pairing.Feedback;
import addin.pairing.FeedbackMessage;
import addin.pairing.FeedbackType;
import addin.pairing.PublishFormQueryRequest;
import addin.pairing.RequestType;
import addin.pairing.ResponseType;

import session.ConnectionsState;

import app.hardware.BatchMode;
import app.hardware.ScanButton;
import app.hardware.ScanResult;
import app.hardware.ViewType;

import app.history.HistoryDetailFragment;

import history.ActivityScanLifecycle;
import history.HistoryState;
import history.RequestTarget;
import history.ServiceMode;
import history.ServiceStartParams;

import transfer.TransferState;

import scanresponse.CustomResponse;

/**
 * The Handler for the Scan View MVC model.
 */
public final class ScanViewEventHandler extends ActivityScanLifecycle {

    /**
     * Reuses the parent lifecycle's logger, so this handler's messages go to the same logger as
     * the base class.
     */
    public static final Logger LOG = ActivityScanLifecycle.LOG;

    /**
     * Holds work that arrives while the activity is detached. onHistoryError and onStateChanged
     * write and read its pending fields, and it carries the request counter and the connection
     * cache.
     */
    public final ScanViewState viewState;
    /**
     * Cleared on every ON_START.
     */
    public boolean pendingRefresh;

    public ScanViewEventHandler(ScanViewActivity channel, ScanViewActivity context, ScanViewState viewState) {
        // The same activity serves as both channel and context, and the service mode is always
        // SEND_DATA for this handler.
        super(channel, context, ServiceMode.SEND_DATA);
        this.viewState = viewState;
        this.pendingRefresh = false;
        // The static flag only becomes true when startService returns normally. After a failed
        // start it stays false, so the next handler built tries again.
        if (!HistoryLocalService.running) {
            final Context app = this.context.getApplicationContext();
            final Logger serviceLog = HistoryLocalService.LOG;
            final ServiceStartParams params = new ServiceStartParams(app);
            // The start mode is written into the intent extra under START_MODE_EXTRA, so the
            // service receives it when it starts.
            params.startMode = 2;
            final Intent intent = new Intent(params.context, HistoryLocalService.class);
            intent.putExtra(ServiceStartParams.START_MODE_EXTRA, params.startMode);
            boolean started = false;
            // Context.startService throws IllegalStateException when the platform refuses to start
            // a service, for example while the app is in the background on newer Android versions.
            // That case is logged and not rethrown.
            try {
                app.startService(intent);
                started = true;
                serviceLog.info("HistoryService.startService()");
            }
            catch (IllegalStateException ex) {
                serviceLog.warn("HistoryService.startService() failed");
            }
            HistoryLocalService.running = started;
        }
    }

    @Override
    public boolean onHistoryError(HistoryError error) {
        LOG.warn("%s.onHistoryError(): %s", ScanViewEventHandler.class.getSimpleName(), error);
        if (isAttached()) {
            ((ScanViewActivity) this.channel).showSaveError(error);
        }
        else {
            this.viewState.pendingSaveError = error;
        }
        return true;
    }

    @Override
    public void onStatisticsChanged() {
        LOG.info("%s.onStatisticsChanged(): %s", ScanViewEventHandler.class.getSimpleName(), this.environment.settings);

        if (isAttached()) {
            final PageFragment fragment = ((ScanViewActivity) this.channel).findCurrentFragment();
            if (fragment instanceof ScanViewFragment) {
                ((ScanViewFragment) fragment).refreshStatistics();
            }
        }
    }

    @Override
    public void onDataTransmitted(HistoryState result) {
        LOG.info("%s.onDataTransmitted(): %s", ScanViewEventHandler.class.getSimpleName(), result);
        if (isAttached()) {
            final ScanViewActivity activity = (ScanViewActivity) this.channel;
            final AppMode mode = activity.appConfig.getCurrentAppMode();

            switch (mode) {
                case OFFICE:
                    final AddInResponse feedback = result.response;

                    // When a response is present, INFO counts a successful send and sets the
                    // status by target, and ERROR matters only for a realtime send. When no
                    // response is present, the status switches to SENDING_LATER only if the target
                    // is NO_TARGET and the activity is still marked as sending.
                    if (feedback != null) {
                        switch (feedback.type) {
                            case INFO: {
                                final AppRatingHelper ratingHelper = AppRatingHelper.instance;
                                if (ratingHelper == null) {
                                    // The rating helper singleton must exist before any send
                                    // result arrives. This throws instead of skipping the
                                    // counting.
                                    throw new NullPointerException("Internal Error: AppRating instance must be created before use!");
                                }
                                // increase Send Count only if it has not yet reached the threshold (so no overflow happens)
                                synchronized (ratingHelper) {
                                    if (ratingHelper.enabled) {
                                        final int sendCount = ratingHelper.sendCount;
                                        if (sendCount < 10) {
                                            ratingHelper.sendCount = sendCount + 1;
                                            ratingHelper.store.edit().putInt("android_rate_send_count", ratingHelper.sendCount);
                                            ratingHelper.store.commit();
                                        }
                                    }
                                }

                                // REALTIME maps to DATA_SENT, HISTORY_LAST_ITEM maps to
                                // DATA_SENT_HISTORY, and NO_TARGET leaves the status as it is.
                                switch (result.target) {
                                    case REALTIME:
                                        activity.onSendStateChanged(app.scan2.ConnectionStatus.DATA_SENT, null);
                                        break;

                                    case HISTORY_LAST_ITEM:
                                        activity.onSendStateChanged(app.scan2.ConnectionStatus.DATA_SENT_HISTORY, null);
                                        break;

                                    case NO_TARGET:break;
                                }
                                break;
                            }

                            case ERROR:
                                // A failed realtime send means the data will go out later. A
                                // failed history resend changes no status.
                                if (result.target == RequestTarget.REALTIME)
                                    activity.onSendStateChanged(app.scan2.ConnectionStatus.SENDING_LATER, null);
                                break;
                        }
                    } else if (result.target == RequestTarget.NO_TARGET && activity.sendingNow)
                        activity.onSendStateChanged(app.scan2.ConnectionStatus.SENDING_LATER, null);

                    break;
            }
        }
    }

    @Override
    public void onUserRequestStateChanged(int requestId, TransferState newState) {
        final ConnectionsState counterState = viewState.counterState;
        if (counterState.requestCode == requestId && counterState.transferState != newState) {

            counterState.transferState = newState;
            // The request type is stored as an ordinal and rebuilt here.
            final RequestType requestType = RequestType.fromOrdinal(counterState.typeOrdinal);

            LOG.info("onUserRequestStateChanged(): #%d, %s %s", requestId, requestType, newState);
            // Only a finished form-query publish can produce a UI message, and only while the
            // activity is attached.
            if (requestType == RequestType.PUBLISH_FORMQUERY && newState.isDone() && this.isAttached()) {
                final HistoryEnvironment environment = HistoryEnvironment.getInstance();
                // If the request queue no longer holds this request code, nothing is shown.
                final BaseRequest request = environment.requestQueue.getRequest(counterState.requestCode);
                if (request != null) {
                    final ScanViewActivity activity = (ScanViewActivity) this.channel;
                    final AddInResponse response = request.getResult();
                    String errorMessage;
                    // A missing response yields the "no add-in connected" text. An ERROR response
                    // yields its own display message, or that same text when the message is empty.
                    // Any other response type yields null.
                    if (response != null) {
                        if (response.type != ResponseType.ERROR) {
                            errorMessage = null;
                        } else {
                            errorMessage = response.getDisplayMessage(activity);
                            if (TextUtils.isEmpty(errorMessage)) {
                                errorMessage = activity.getString(R.string.fragment_scan_view__edit_tvToolbarNotification_formQuery_transmission_error__NoAddInConnected);
                            }
                        }
                    } else {
                        errorMessage = activity.getString(R.string.fragment_scan_view__edit_tvToolbarNotification_formQuery_transmission_error__NoAddInConnected);
                    }
                    // With a null message the send status is left unchanged, so a successful form
                    // query shows nothing.
                    if (!TextUtils.isEmpty(errorMessage)) {
                        activity.onSendStateChanged(app.scan2.ConnectionStatus.FORMQUERY_ERROR, errorMessage);
                    }
                }
            }
        }
    }

    @Override
    public void onConnectionInfoChanged() {

        final ConnectionStatus networkState = this.environment.networkState;

        final ConnectionStatus scanDataCache2;
        // The shared network state is copied while holding its lock. The rest of the method then
        // works on a consistent snapshot while other threads keep updating the original.
        synchronized (networkState) {
            scanDataCache2 = new ConnectionStatus(0);
            scanDataCache2.copyFrom(networkState);
        }

        LOG.info("%s.onConnectionInfoChanged(): %s", ScanViewEventHandler.class.getSimpleName(), scanDataCache2);

        this.viewState.cacheState.getState();
        final ConnectionInfoMessage currentState  = scanDataCache2.getState();

        // Stores the snapshot in the view state's connection cache, which the view keeps as the
        // last known connection state.
        this.viewState.cacheState.copyFrom(scanDataCache2);

        if (this.isAttached()) {
            final ScanViewActivity activity = (ScanViewActivity) this.channel;

            final PageFragment fragment = activity.findCurrentFragment();
            // Statistics are refreshed only when the visible page is a ScanViewFragment.
            if (fragment instanceof ScanViewFragment) {
                ((ScanViewFragment) fragment).refreshStatistics();
            }

            // ERROR shows the connection error only once the error limit is reached, and only if
            // isPending is still false. Later ERROR callbacks see isPending true and show nothing
            // more. Every other state clears isPending and hides the message, so a new error run
            // can show it again.
            switch (currentState) {
                case ERROR:
                    if (scanDataCache2.isErrorLimitReached()) {
                        final ScanViewState activityState = activity.screenState;
                        if (!activityState.isPending) {
                            activityState.isPending = true;
                            activity.onSendStateChanged(app.scan2.ConnectionStatus.CONNECTION_ERROR, null);
                        }
                    }
                    break;

                case NO_PEER_CONNECTED:
                    activity.screenState.isPending = false;
                    activity.hideStatus(app.scan2.ConnectionStatus.CONNECTION_ERROR);
                break;

                default:
                    activity.screenState.isPending = false;
                    activity.hideStatus(app.scan2.ConnectionStatus.CONNECTION_ERROR);
                break;
            }
        }
    }

    // ---- Activity-Lifecycle Methods


    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        // The base class handles the event first, then this handler replays its pending work.
        super.onStateChanged(source, event);

        switch (event) {
            // ON_START is the only event with extra handling here. Other events go only to the
            // superclass.
            case ON_START:
                this.pendingRefresh = false;

                // Handle current connection state
                this.onConnectionInfoChanged();
                // Feedback that arrived while detached was only logged by onFeedbackReceived, so
                // it is dispatched now.
                this.refreshFeedback();

                // We have a device-error, let the user see the message
                final HistoryError deviceState = viewState.pendingSaveError;
                // A stored save error is shown once, then cleared so the next start does not show
                // it again.
                if (deviceState != null) {
                    ((ScanViewActivity) this.channel).showSaveError(deviceState);
                    viewState.pendingSaveError = null;
                }

                // We have a record that needs to be saved
                final ScanRecord scanRecord = viewState.scanRecord;
                if (scanRecord != null) {
                    // Saves the pending record once and clears it so a later start cannot save it
                    // again.
                    this.environment.saveRecord(scanRecord);
                    viewState.scanRecord = null;
                }

                // We have a pending action that is published as a FormQuery request
                final ScanRecordSummary scanTimings = viewState.scanTimings;
                if (scanTimings != null) {
                    // If submit throws InterruptedException, the request is not added to the
                    // counter state. The summary is still cleared below, so that submission is not
                    // tried again.
                    try {
                        PublishFormQueryRequest formQuery = new PublishFormQueryRequest(scanTimings);
                        this.requestManager.submit(formQuery);
                        // Registers the request with the counter state, which
                        // onUserRequestStateChanged compares by request code.
                        viewState.counterState.addRequest(formQuery);
                    }
                    catch (InterruptedException ignored) {}

                    viewState.scanTimings = null;
                }
            break;
        }
    }

    /**
     Refreshes UI state after receiving external data.

     {@inheritDoc}
     */
    @Override
    public void onFeedbackReceived() {
        // Every listener is logged even when detached. The UI refresh happens only while attached.
        final Feedback[] listeners = this.environment.getListeners();
        if (listeners != null) {
            for (Feedback listener : listeners) {
                LOG.info("%s.onFeedbackReceived(): %s", ScanViewEventHandler.class.getSimpleName(), listener);
            }
        }

        if (this.isAttached()) {
            this.refreshFeedback();
        }
    }

    /**
     * Invoked when a data has successfully been added to the database
     *
     * @param data        The data  to be saved
     * @param sendNow Value determining whether the data has to be sent immediately.
     */
    @Override
    public void onDataInserted(ScanRecord data, boolean sendNow) {
        // data must be non-null, because its summary is read before any other check.
        LOG.info("%s.onDataInserted(): %s", ScanViewEventHandler.class.getSimpleName(), data.summary);

        if (!this.isAttached()) {
            return;
        }

        final ScanViewActivity activity = (ScanViewActivity) this.channel;
        final ScanViewState state = activity.screenState;

        // SENDING_NOW is shown only when the caller asks to send at once and the cached connection
        // state is READY. Otherwise the record is reported as SENDING_LATER.
        if (sendNow && state.cacheState.getState() == ConnectionInfoMessage.READY) {
            activity.onSendStateChanged(app.scan2.ConnectionStatus.SENDING_NOW, null);
        }
        else {
            activity.onSendStateChanged(app.scan2.ConnectionStatus.SENDING_LATER, null);
        }

        // Show rating dialog.
        final AppRatingHelper ratingHelper = AppRatingHelper.instance;
        if (ratingHelper == null) {
            throw new NullPointerException("Internal Error: AppRating instance must be created before use!");
        }
        // True when every rating condition below passes. It also stops the scanner restart further
        // down, even if the dialog itself is not shown.
        boolean ratingDialogShown;
        if (ratingHelper.enabled) {
            final AppRate appRate = AppRate.with(activity);
            final long now = SystemClock.elapsedRealtime();
            // the rating conditions are checked at most once per second
            if (now - ratingHelper.lastPromptTime > 1000L) {
                boolean sendCountReached;
                synchronized (ratingHelper) {
                    sendCountReached = ratingHelper.sendCount >= 10;
                }
                if (sendCountReached) {
                    final AppRate conditions = AppRate.with(ratingHelper.context);
                    final Context rateContext = conditions.context;
                    // Conditions: the user has not chosen "never" (default true), the launch count
                    // is at least launchTimes, at least installDays full days have passed since
                    // install, and at least remindInterval days have passed since "later" was
                    // pressed. Example: with installDays 3, at least 3 × 86,400,000 = 259,200,000
                    // ms must separate now from the install date.
                    if (AppRate.getPreferences(rateContext).getBoolean("android_rate_is_agree_show_dialog", true)
                            && AppRate.getPreferences(rateContext).getInt("android_rate_launch_times", 0) >= conditions.launchTimes) {
                        final long installDate = rateContext.getSharedPreferences("android_rate_pref_file", 0)
                                .getLong("android_rate_install_date", 0L);
                        if (new Date().getTime() - installDate >= conditions.installDays * 86400000L) {
                            final long remindDate = rateContext.getSharedPreferences("android_rate_pref_file", 0)
                                    .getLong("android_rate_remind_interval", 0L);
                            // The stored remind date is set to the current time by the neutral
                            // button below, so pressing "later" restarts the remind interval.
                            ratingDialogShown = new Date().getTime() - remindDate >= conditions.remindInterval * 86400000L;
                        }
                        else {
                            ratingDialogShown = false;
                        }
                    }
                    else {
                        ratingDialogShown = false;
                    }
                }
                else {
                    ratingDialogShown = false;
                }
                if (ratingDialogShown) {
                    ratingHelper.lastPromptTime = now;
                }
            }
            else {
                ratingDialogShown = false;
            }
            // Never builds the dialog on a finishing activity, but ratingDialogShown stays true,
            // so scanning is still not restarted.
            if (ratingDialogShown && !activity.isFinishing()) {
                final int sdkInt = Build.VERSION.SDK_INT;
                final AlertDialog.Builder builder = new AlertDialog.Builder(activity,
                        sdkInt != 21 && sdkInt != 22 ? 0 : R.style.CustomLollipopDialogStyle);
                final AppRate.DialogOptions options = appRate.options;
                final String message = options.message;
                // Each option falls back to a string resource when unset. The default message has
                // the app name inserted.
                builder.setMessage(message == null ? activity.getString(R.string.commons_app_rating_message, activity.getString(R.string.app_name)) : message);
                final String title = options.title;
                builder.setTitle(title == null ? activity.getString(R.string.commons_app_rating_title) : title);
                // The dialog cannot be dismissed with back or an outside tap, so the user must
                // pick one of its buttons.
                builder.setCancelable(false);
                final Reference<?> view = options.view;
                if (view != null && view.get() != null) {
                    throw new ClassCastException();
                }
                final String positive = options.positiveText;
                // The rate button is handled by OnDialogClickListener, which receives the dialog
                // options and the activity.
                builder.setPositiveButton(positive == null ? activity.getString(R.string.commons_app_rating_button_text_rate) : positive,
                        new OnDialogClickListener(options, activity));
                // "Later" starts the remind interval now; "never" turns the prompt off.
                if (options.showNeutralButton) {
                    final String neutral = options.neutralText;
                    builder.setNeutralButton(neutral == null ? activity.getString(R.string.commons_app_rating_button_text_later) : neutral,
                            (dialog, which) -> AppRate.getPreferences(activity).edit().putLong("android_rate_remind_interval", new Date().getTime()).apply());
                }
                final String negative = options.negativeText;
                // "Never" stores false for the agree flag, which fails the first rating condition
                // from then on.
                builder.setNegativeButton(negative == null ? activity.getString(R.string.commons_app_rating_button_text_never) : negative,
                        (dialog, which) -> AppRate.getPreferences(activity).edit().putBoolean("android_rate_is_agree_show_dialog", false).apply());
                builder.create().show();
            }
        }
        else {
            ratingDialogShown = false;
        }

        // restart scanning unless the rating dialog is shown
        final ScanResult result = data.source;
        boolean actionTaken = false;
        // Scanning is restarted only for a record with a scan result, no rating prompt, a form
        // without a web view, a RESTART batch mode for the trigger button, no open dialog and no
        // pending form-query refresh.
        if (result != null && !ratingDialogShown) {
            final ScanButton button = result.trigger;
            if (!activity.screenState.inputForm.usesWebView()
                    && MultiPurposeHolder.resolveScannerAction(ViewType.SCANNER_VIEW, button) == BatchMode.RESTART
                    && !activity.isDialogShowing() && !activity.formQueryController.pendingRefresh) {
                // The restart is posted on the activity's handler, delayed by
                // scannerSettings.state milliseconds.
                activity.handler.postDelayed(() -> activity.restartScanning(button), activity.appConfig.scannerSettings.state);
                actionTaken = true;
            }
        }

        // show the response of the transmitted data
        if (state.isShowResponseEnabled() && !actionTaken) {
            // The response is shown only when enabled and no restart was scheduled. The wireless
            // flag tells showMessage whether the app runs in WIRELESS mode.
            final boolean wireless = activity.appConfig.getCurrentAppMode() == AppMode.WIRELESS;
            activity.showMessage(new CustomResponse(activity, activity.screenState), wireless);
        }
    }

    /**
     * Clears the environment's primary and secondary listeners, then routes each current listener.
     * Only OFFICE mode does anything, and the target depends on whether the listener is a form
     * query and which fragment is visible.
     */
    public void refreshFeedback() {
        final HistoryEnvironment environment = this.environment;
        final Feedback[] listeners = environment.getListeners();

        environment.primaryListener = null;
        environment.secondaryListener = null;

        if (listeners != null) {
            for (Feedback listener : listeners) {
                final ScanViewActivity activity = (ScanViewActivity) this.channel;
                switch (activity.appConfig.getCurrentAppMode()) {
                    case OFFICE:
                        // Form-query feedback goes only to the edit-form fragment. All other
                        // feedback goes to the scan fragment or the history detail fragment.
                        if (listener.isFormQuery()) {
                            final PageFragment pageFragment = activity.findCurrentFragment();
                            if (pageFragment instanceof ScanViewEditFormFragment) {
                                if(listener.feedbackType == FeedbackType.FORMQUERYRESULT) {
                                    try {
                                        ArrayList<Pair<String, String>> queryResult = new ArrayList<>();

                                        // Only JSONObject data yields pairs. Any other type yields
                                        // none, so no script is called. Example: {"a":"1","b":"2"}
                                        // gives two script calls, with key and value passed as the
                                        // two arguments. JSONObject does not guarantee the order
                                        // of its keys.
                                        Object parsedData = listener.parsedData;
                                        if(parsedData instanceof JSONObject) {
                                            JSONObject jObject = (JSONObject) parsedData;

                                            Iterator<String> iter = jObject.keys();
                                            while (iter.hasNext()) {
                                                String key = iter.next();
                                                String value = jObject.getString(key);
                                                queryResult.add(new Pair<>(key, value));
                                            }
                                        }

                                        for (Pair<String, String> val : queryResult) {
                                            ((ScanViewEditFormFragment) pageFragment).callScript("_milerio_OnFormQueryResult(%s, %s);", val.first, val.second);
                                        }
                                    } catch (JSONException ex) {
                                        // A JSON read failure is reported as a save error with
                                        // FEEDBACK_ERROR status, and the listener loop then moves
                                        // on.
                                        activity.showSaveError(new HistoryError(HistoryStatus.FEEDBACK_ERROR, HistoryErrorCause.INVALID_DATA_EXCEPTION, ex));
                                    }
                                } else if (listener.feedbackType == FeedbackType.ERROR) { // show error when FormQuery got error
                                    FeedbackMessage feedbackMessage = null;
                                    if (listener.isFormQuery() && listener.feedbackType == FeedbackType.ERROR)
                                        feedbackMessage = new FeedbackMessage(listener, activity);

                                    if (feedbackMessage != null) {
                                        // A message with ascending false is shown as a form-query
                                        // error. A message with ascending true is shown as a hint.
                                        if (!feedbackMessage.ascending)
                                            activity.onSendStateChanged(app.scan2.ConnectionStatus.FORMQUERY_FEEDBACK_ERROR, feedbackMessage.text);
                                        else
                                            activity.onSendStateChanged(app.scan2.ConnectionStatus.FORMQUERY_FEEDBACK_HINT, feedbackMessage.text);
                                    }
                                }
                            }
                        } else {
                            final PageFragment pageFragment = activity.findCurrentFragment();
                            if (pageFragment instanceof ScanViewFragment) {
                                // The feedback page can open only when the screen state has a
                                // current record. Its uuid picks which listeners apply.
                                final app.db.job.ScanRecord syncState = activity.screenState.getSyncState();
                                if (syncState != null) {
                                    final UUID recordId = syncState.uuid;

                                    // The feedback page opens only for a listener that is
                                    // displayable for the current record, as decided by the global
                                    // response-required setting of the history.
                                    if (listener.isDisplayableFor(recordId, HistoryEnvironment.getInstance().settings.shared)) {
                                        final Bundle arguments = new Bundle();
                                        // The page receives the record and is told to show a close
                                        // button.
                                        arguments.putParcelable("ARG_DATA", syncState);
                                        arguments.putBoolean("ARG_CLOSE_BUTTON", true);

                                        activity.navigateTo(ScanViewActivity.FEEDBACK_PAGE, true, arguments);
                                    }
                                }
                            }
                            else if (pageFragment instanceof HistoryDetailFragment) {
                                // Restarts the detail fragment's loader and redraws its views so
                                // they reflect the new feedback.
                                final HistoryDetailFragment detailFragment = (HistoryDetailFragment) pageFragment;
                                detailFragment.loaderCallbacks.restartLoader(detailFragment);
                                detailFragment.updateViews();
                            }
                        }
                    break;
                }
            }
        }
    }
}
