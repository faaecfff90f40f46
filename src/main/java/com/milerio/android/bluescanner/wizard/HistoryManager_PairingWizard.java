package com.milerio.android.bluescanner.wizard;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import com.milerio.android.bluescanner.historyservice.HistoryManagerBase;
import com.milerio.android.bluescanner.office.R;

import java.util.regex.Pattern;

import config.HistoryConfig;
import connection.ConnectionManager;
import requests.ConnectionInfo;
import requests.RequestState;
import tasks.ErrorCode;
import tasks.MessageLevel;
import tasks.PairTask;
import tasks.RequestTask;
import tasks.RequestType;
import tasks.TaskMessage;

/**
 * Tracks the one pair request recorded in wizardState. It mirrors that request's state changes
 * into wizardState and the listener.
 */
public class HistoryManager_PairingWizard extends HistoryManagerBase {

    public final WizardState wizardState;

    // Construction
    // ------------

    /**
     * Class constructor
     *
     * @param lifecycleOwner The given {@link LifecycleOwner}.
     * @param stateListener  The given {@link Listener}.
     * @param wizardState    The wizard state to update.
     */
    public HistoryManager_PairingWizard(@NonNull LifecycleOwner lifecycleOwner,
                                        @NonNull PairingStateListener stateListener,
                                        @NonNull WizardState wizardState) {
        super(lifecycleOwner, stateListener, HistoryConfig.PASSIVE_MODE);

        this.wizardState = wizardState;
    }

    // LifecycleObserver interface
    // ---------------------------

    @Override
    public final void onStart(@NonNull LifecycleOwner source) {
        // Do common onStart()...
        super.onStart(source);

        // If there is a pending request...
        int requestId = this.wizardState.connectionRequest.requestId;
        // A request id of -1 means no request is being tracked.
        if (requestId != -1) {
            // Try to retrieve the stored request...
            ConnectionInfo requestInfo = this.settings.getConnection(requestId);
            // If the stored request is no longer available, tracking stops and nothing is
            // reported.
            if (requestInfo != null) {
                // Continue to track the request...
                onUserRequestStateChanged2(requestInfo.getId(), requestInfo.getState());
            }
        }
    }

    // HistoryManager interface
    // ------------------------

    @Override
    public final void onUserRequestStateChanged2(int requestId, @NonNull RequestState state) {
        final WizardState wizardState = this.wizardState;
        boolean isPending = false;
        RequestType requestType = null;

        // -------------------------------
        // Current request state changed...
        // -------------------------------

        // Is this event for the connection request being tracked and did its state change?
        if (wizardState.connectionRequest.requestId == requestId &&
                wizardState.connectionRequest.state != state) {
            // The tracked state is updated for any request type, but only PAIR requests go on to
            // set the error text and notify.
            wizardState.connectionRequest.state = state;

            int requestTypeValue = wizardState.connectionRequest.requestType;
            requestType = RequestType.fromCode(requestTypeValue);

            isPending = (requestType == RequestType.PAIR);
        }

        // -----------------------------------
        // Notify current request state changed
        // -----------------------------------

        if (isPending) {
            // Notify request state changed...
            LOG.log("onUserRequestStateChanged(): #%d, %s %s", requestId, requestType, state);

            final Context context = this.context;
            String errorMessage = null;
            if (state == RequestState.FINISHED) {
                // Get the error message just in case that the response state was 'FINISHED' but
                // with an error.
                RequestTask requestTask = (RequestTask)
                        ConnectionManager.getInstance().requestStore.getRequestInfo(wizardState.connectionRequest.requestId);
                TaskMessage taskMessage = (requestTask != null ? requestTask.getMessage() : null);
                // INFO messages are not errors. Any other level becomes the wizard's error text,
                // even when the request finished.
                if (taskMessage != null && taskMessage.level != MessageLevel.INFO) {
                    errorMessage = taskMessage.getText(context);
                }
            } else if (state == RequestState.ERROR) {
                errorMessage = context.getString(R.string.fragment_wizard__login_method_error_cannot_send);
            }
            // Any state other than ERROR, or FINISHED with a non-INFO message, clears the error
            // text.
            wizardState.errorMessage = errorMessage;

            // The error text and tracked state are updated even while stopped; only the listener
            // call waits for the started state.
            if (isStarted()) {
                ((PairingStateListener)listener).onRequestStateChanged(state);
            }
        }
    }

    // Methods
    // -------

    /**
     * Triggers the submission of a new pair request using the given code.
     *
     * @param code The pairing code to use.
     */
    public final void sendPairRequest(@NonNull final String code) {
        final WizardState wizardState = this.wizardState;

        LOG.log("%s.sendRequest_Pair()", this.getClass().getSimpleName());

        try {
            final Context context = this.context;

            // Create the request task and submit the task to record it...
            PairTask requestTask = new PairTask(code);
            // A valid code has exactly 8 characters, and all of them match the pattern.
            boolean validateCode = !TextUtils.isEmpty(code) && code.length() == 8 &&
                    Pattern.matches("[A-F0-9]*", code);
            // An invalid code still produces a submitted task, already FINISHED with an ERROR
            // message. The failure then reaches the wizard through the normal tracking path below.
            if (!validateCode) {
                // Trigger error...
                String text = context.getString(
                        R.string.fragment_wizard__login_method_error_invalid_code, code);
                TaskMessage message = new TaskMessage(RequestType.PAIR, MessageLevel.ERROR, ErrorCode.E_Error, text);
                requestTask.setMessage(message);
                requestTask.setState(RequestState.FINISHED);
            }
            // May throw InterruptedException. The request is then neither tracked nor reported.
            this.settings.submit(requestTask);

            // Track the new request as the current connection request...
            wizardState.connectionRequest.setTask(requestTask);

            // Remove the error text if any...
            wizardState.errorMessage = null;

            // Still got to check request state in case the request had finished in the call above.
            if (requestTask.getState().isFinished()) {
                onUserRequestStateChanged2(requestTask.id, requestTask.getState());
            }
        } catch (InterruptedException e) {
            // Ignore, nothing to do...
        }
    }

    // Helping interfaces
    // ------------------

    public interface PairingStateListener extends Listener {
        /**
         * Called only while the manager is started.
         */
        void onRequestStateChanged(@NonNull RequestState state);
    }
}
