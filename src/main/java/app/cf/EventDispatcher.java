package app.cf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import addin.pairing.Feedback;
import app.connection.HistoryEnvironment;
import app.connection.HistoryError;
import app.db.job.DatabaseEvent;
import app.db.job.DbJobListener;
import app.db.job.DbJobStatus;
import app.db.job.DbManager;
import app.db.job.HistorySummary;
import app.scan2.ScanRecord;
import history.ActivityScanLifecycle;
import history.HistoryState;
import history.RequestEvent;
import transfer.TransferState;

import java.util.ArrayList;

/**
 * Handler with several roles, chosen by kind: posted events are delivered on the handler's
 * looper to the target's listeners. Kind 6: {@link DatabaseEvent}s of a {@link DbManager} to
 * its {@link DbJobListener}s. Kind 8: {@link RequestEvent}s of the StdIO thread to a
 * {@link HistoryEnvironment} and its listener. Kind 1: connection list changes of a ConnectionManager, handed to it.
 * Kind 3: {@link nfc.reader.TagEvent}s of an NFC tag reader; finished results go to its listener.
 */
public class EventDispatcher extends Handler {

    public final Object target;
    public final int kind;
    /** Kind 3: the {@link nfc.reader.ResultListener} of the reader, or null. */
    public volatile Object listener;
    /** Kind 0: the activity (the welcome screen) that messages are meant for while it is resumed, or null. */
    public volatile Object activity;

    public EventDispatcher(int kind) {
        this(Looper.getMainLooper(), null, kind);
    }

    public EventDispatcher(Looper looper) {
        this(looper, null, 0);
    }

    public EventDispatcher(Looper looper, Object target, int kind) {
        super(looper);
        this.target = target;
        this.kind = kind;
    }

    /** Posts the event with its value and a number (e.g. a job id). */
    public final void post(Object event, Object value, int arg) {
        sendMessage(obtainMessage(0, arg, 0, new Object[]{event, value}));
    }

    /** Posts the event with its value and two numbers (e.g. a request code and its state). */
    public final void dispatch(Object event, Object value, int arg1, int arg2) {
        sendMessage(obtainMessage(0, arg1, arg2, new Object[]{event, value}));
    }

    /** Kind 3: posts a tag event with its value and number. */
    public final void dispatch(Object event, Object value, int arg) {
        post(event, value, arg);
    }

    /** Kind 3: posts a finished tag result. */
    public final void onResult(Object result) {
        post(nfc.reader.TagEvent.TAG_RESULT_FINISHED, result, 0);
    }

    /** Kind 3: posts the loss of the tag. */
    public final void dispatchTagLost() {
        post(nfc.reader.TagEvent.TAG_LOST, null, 0);
    }

    @Override
    public void handleMessage(Message msg) {
        if (kind == 1) {
            ((com.milerio.android.bluescanner.office.connections.ConnectionManager) target).onConnectionEvent(msg);
            return;
        }
        Object[] data = (Object[]) msg.obj;
        if (kind == 6)
            dispatchDatabaseEvent((DatabaseEvent) data[0], data[1], msg.arg1);
        else if (kind == 8)
            dispatchRequestEvent((RequestEvent) data[0], data[1], msg.arg1, msg.arg2);
        else if (kind == 3 && data[0] == nfc.reader.TagEvent.TAG_RESULT_FINISHED && listener != null)
            ((nfc.reader.ResultListener) listener).onResult((nfc.reader.TagResult) data[1]);
    }

    private void dispatchRequestEvent(RequestEvent event, Object value, int arg1, int arg2) {
        HistoryEnvironment environment = (HistoryEnvironment) target;
        if (event == RequestEvent.HISTORY_ERROR) {
            environment.onError((HistoryError) value);
            return;
        }
        if (event == RequestEvent.FEEDBACK_RECEIVED) {
            if (environment.primaryListener == null)
                environment.primaryListener = (Feedback) value;
            else
                environment.secondaryListener = (Feedback) value;
        }
        ActivityScanLifecycle listener = environment.listener;
        if (listener == null)
            return;
        switch (event) {
            case REQUEST_STATE_CHANGED: listener.onUserRequestStateChanged(arg1, TransferState.values()[arg2]); break;
            case DATA_TRANSMITTED: listener.onDataTransmitted((HistoryState) value); break;
            case FEEDBACK_RECEIVED: listener.onFeedbackReceived(); break;
            default: break;
        }
    }

    private void dispatchDatabaseEvent(DatabaseEvent event, Object value, int arg) {
        DbManager manager = (DbManager) target;
        ArrayList<DbJobListener> listeners;
        synchronized (manager) {
            listeners = new ArrayList<>(manager.listeners);
        }
        for (DbJobListener listener : listeners) {
            switch (event) {
                case DB_COUNTERS_CHANGED: listener.onCountersChanged((HistorySummary) value); break;
                case DB_DATA_INSERTED: listener.onDataInserted((ScanRecord) value); break;
                case DB_JOB_STATE_CHANGED: listener.onStatusChanged(arg, (DbJobStatus) value); break;
                case DB_HISTORY_ERROR: listener.onError((HistoryError) value); break;
            }
        }
    }
}
