/*
 * Forwards every ServiceListener callback across the process as a local broadcast, and turns those
 * broadcasts back into listener calls on the receiving side. Each callback becomes one intent
 * whose action is built from a CallbackEvent. Its payload travels in three extras: an optional
 * Parcelable, an int arg1 that carries progress, status codes or an enum ordinal, and an int arg2.
 * A Receiver reads the same extra keys, casts the Parcelable according to the event and calls the
 * matching method on its listener. Both sides must therefore agree on the event names, the extra
 * keys and what each event puts in arg1.
 */
package com.milerio.android.bluescanner.historyservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import lib.core.android.scanner.database.DbJobState;
import lib.core.android.scanner.service.ConnectionStatus;
import lib.core.android.scanner.service.ServiceListener;
import lib.core.android.scanner.service.Statistics;
import lib.core.android.scanner.service.Transmission.TransmitStatus;
import lib.core.android.scanner.service.request.Request;
import lib.core.android.scanner.service.request.RequestStatus;
import lib.core.android.util.PermissionUtils;
import lib.core.commons.logging.LogFactory;

public class HistoryCallback implements ServiceListener {

    static {
        // Registers the logger of this class
        LogFactory.create("HistoryCallback");
    }

    /**
     * One constant per ServiceListener callback. broadcast() builds the intent action from its
     * name, and Receiver maps the action back to the constant.
     */
    public enum CallbackEvent {
        STATISTICS_CHANGED,
        CONNECTION_STATE_CHANGED,
        CONNECTION_LIST_CHANGED,
        REQUEST_STATE_CHANGED,
        REQUEST_RESULT,
        DATA_TRANSMITTED,
        DB_JOB_STATE_CHANGED
    }

    /**
     * Receives the intents built by broadcast() and replays them on listener. While listener is
     * null, every event is dropped.
     */
    public static class Receiver extends BroadcastReceiver {

        public Context context;
        public ServiceListener listener;

        public Receiver(Context context) {
            this.context = context;
            this.listener = null;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final CallbackEvent event = PermissionUtils.enumValueOf(CallbackEvent.class, intent.getAction());
            // A missing int extra reads as 0. obj is cast per event to the type the sending
            // callback put in, so a mismatched payload fails with a ClassCastException.
            final Parcelable obj = intent.getParcelableExtra(extraObject);
            final int arg1 = intent.getIntExtra(extraArg1, 0);
            final int arg2 = intent.getIntExtra(extraArg2, 0);

            if (listener != null) {
                switch (event) {
                    case STATISTICS_CHANGED: {
                        Statistics stats = (Statistics) obj;
                        listener.onStatisticsChanged(stats);
                        break;
                    }
                    case CONNECTION_STATE_CHANGED: {
                        ConnectionStatus state = (ConnectionStatus) obj;
                        listener.onConnectionStateChanged(state);
                        break;
                    }
                    case CONNECTION_LIST_CHANGED: {
                        listener.onConnectionListChanged();
                        break;
                    }
                    case DATA_TRANSMITTED: {
                        Request request = (Request) obj;
                        // The status arrives as its ordinal in arg1 and is looked up in
                        // TransmitStatus.values(), so sender and receiver depend on the same enum
                        // order; for example, ordinal 2 becomes values()[2].
                        TransmitStatus status = TransmitStatus.values()[arg1];
                        listener.onDataTransmitted(request, status);
                        break;
                    }
                    case REQUEST_STATE_CHANGED: {
                        RequestStatus status = (RequestStatus) obj;
                        // For request states arg1 holds the progress value; for REQUEST_RESULT it
                        // holds the status code.
                        listener.onRequestStateChanged(arg1, status);
                        break;
                    }
                    case REQUEST_RESULT: {
                        Request request = (Request) obj;
                        listener.onRequestResult(arg1, request);
                        break;
                    }
                    case DB_JOB_STATE_CHANGED: {
                        DbJobState jobState = (DbJobState) obj;
                        listener.onDbJobStateChanged(arg1, jobState);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Extra keys shared by broadcast() and Receiver. Every callback in this class writes 0 into
     * arg2.
     */
    public static final String extraObject = PermissionUtils.extraKey(HistoryCallback.class, "EXTRA_OBJECT");
    public static final String extraArg1 = PermissionUtils.extraKey(HistoryCallback.class, "EXTRA_ARG1");
    public static final String extraArg2 = PermissionUtils.extraKey(HistoryCallback.class, "EXTRA_ARG2");

    /**
     * Context used to reach LocalBroadcastManager; if it is null, broadcast() sends nothing.
     */
    public Context context;

    public HistoryCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onDbJobStateChanged(int progress, DbJobState state) {
        broadcast(CallbackEvent.DB_JOB_STATE_CHANGED, state, progress, 0);
    }

    @Override
    public void onStatisticsChanged(Statistics statistics) {
        broadcast(CallbackEvent.STATISTICS_CHANGED, statistics, 0, 0);
    }

    @Override
    public void onConnectionListChanged() {
        broadcast(CallbackEvent.CONNECTION_LIST_CHANGED, null, 0, 0);
    }

    @Override
    public void onDataTransmitted(Request request, TransmitStatus status) {
        // The Parcelable slot already holds the request, so the status is sent as its ordinal in
        // arg1.
        broadcast(CallbackEvent.DATA_TRANSMITTED, request, status.ordinal(), 0);
    }

    @Override
    public void onRequestStateChanged(int progress, RequestStatus state) {
        broadcast(CallbackEvent.REQUEST_STATE_CHANGED, state, progress, 0);
    }

    @Override
    public void onConnectionStateChanged(ConnectionStatus state) {
        broadcast(CallbackEvent.CONNECTION_STATE_CHANGED, state, 0, 0);
    }

    @Override
    public void onRequestResult(int status, Request details) {
        broadcast(CallbackEvent.REQUEST_RESULT, details, status, 0);
    }

    /**
     * Packs one event into an intent and sends it through LocalBroadcastManager, which delivers
     * only to receivers registered in this same process.
     */
    public final void broadcast(CallbackEvent event, Parcelable obj, int arg1, int arg2) {
        Intent intent = new Intent(PermissionUtils.extraKey(event.getClass(), event.name()));
        intent.putExtra(extraObject, obj);
        intent.putExtra(extraArg1, arg1);
        intent.putExtra(extraArg2, arg2);

        // The field is read once into a local, so the null check and the send use the same
        // reference.
        final Context anothercontext = context;
        if (anothercontext != null) {
            LocalBroadcastManager.getInstance(anothercontext).sendBroadcast(intent);
        }
    }
}
