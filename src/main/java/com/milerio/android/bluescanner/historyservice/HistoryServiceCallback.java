/*
 * Relays history events between components as local broadcasts. Each HistoryListener callback
 * becomes an intent whose action names a HistoryEvent, and Receiver turns such intents back into
 * calls on another HistoryListener. The object payload goes in one extra and an int in the first
 * argument extra, while the second argument is always sent as 0. Sender and receiver share the
 * extra keys and the action naming through IntentNames, so both sides must use this class.
 */
package com.milerio.android.bluescanner.historyservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.logging.LoggerProvider;

import feedback.Feedback;

import history.ConnectionState;
import history.HistoryListener;
import history.TransmittedData;

import util.IntentNames;

public final class HistoryServiceCallback implements HistoryListener {

	static {
		LoggerProvider.getLogger("HistoryCallback");
	}

	public static enum HistoryEvent {
		CONNECTION_STATE_CHANGED,
		USER_REQUEST_STATE_CHANGED,
		USER_REQUEST_FINISHED,
		DATA_TRANSMITTED,
		FEEDBACK_RECEIVED
	}

	//
	// ~ INTENTS ---------------------------------------------------------------------------------------------------------------------------------------------------------------------
	//

	public static final String extraObject = IntentNames.qualify(HistoryServiceCallback.class, "EXTRA_OBJECT");
	/**
	 * The keys are built from this class through IntentNames, and Receiver reads the same
	 * constants, so sender and receiver agree on them.
	 */
	public static final String extraArg1 = IntentNames.qualify(HistoryServiceCallback.class, "EXTRA_ARG1");
	public static final String extraArg2 = IntentNames.qualify(HistoryServiceCallback.class, "EXTRA_ARG2");

	//
	// ~ CLASS ---------------------------------------------------------------------------------------------------------------------------------------------------------------
	//

	public Context context = null;

	public HistoryServiceCallback(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Broadcasts through LocalBroadcastManager, so only receivers registered with that manager in
	 * this process get the event. With a null context the intent is built but nothing is sent.
	 */
	public final void sendEvent(HistoryEvent evt, Parcelable p, int i) {

		Intent intent = new Intent(IntentNames.action(evt));
		intent.putExtra(extraObject, p);
		intent.putExtra(extraArg1, i);
		intent.putExtra(extraArg2, 0);

		if (context != null) {

			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

		}

	}

	//
	// ~ CALLBACKS ---------------------------------------------------------------------------------------------------------------------------------------------------------------
	//

	@Override
	public final void onConnectionStateChanged(ConnectionState state) {
        // Events with a parcelable payload pass 0 as the int argument, and events with an int pass
        // a null object.
        sendEvent(HistoryEvent.CONNECTION_STATE_CHANGED, state, 0);
	}

	@Override
	public final void onRequestStateChanged(int state) {
        sendEvent(HistoryEvent.USER_REQUEST_STATE_CHANGED, null, state);
	}

	@Override
	public final void onRequestFinished(int requestId) {
        sendEvent(HistoryEvent.USER_REQUEST_FINISHED, null, requestId);
	}

	@Override
	public final void onDataTransmitted(TransmittedData data) {
        sendEvent(HistoryEvent.DATA_TRANSMITTED, data, 0);
	}

	@Override
	public final void onFeedbackReceived(Feedback fb) {
        sendEvent(HistoryEvent.FEEDBACK_RECEIVED, fb, 0);
	}

	//
	// --- RECEIVER ~ ---------------------------------------------------------------------------------------------------------------------------------------------------------------
	//

	public static class Receiver extends BroadcastReceiver {

		public HistoryListener callback = null;
		public final Context context;


		public Receiver(Context context) {
			this.context = context;
			callback = null;
		}

		/**
		 * Reads every extra before checking callback, then casts the object extra to the type its
		 * event was sent with. With callback null the event is dropped. For example, a
		 * USER_REQUEST_FINISHED intent with arg1 7 calls onRequestFinished(7).
		 */
		@Override
		public final void onReceive(Context context, Intent intent) {

			// The action string maps back to the enum constant that sendEvent built it from.
			HistoryEvent evt = IntentNames.fromAction(HistoryEvent.class, intent.getAction());

			Parcelable po = intent.getParcelableExtra(extraObject);
			int a1 = intent.getIntExtra(extraArg1, 0);
			int a2 = intent.getIntExtra(extraArg2, 0);

            if (callback != null) {

                switch (evt) {
                    case CONNECTION_STATE_CHANGED:
                        callback.onConnectionStateChanged((ConnectionState) po);
                        break;

                    case USER_REQUEST_STATE_CHANGED:
                        callback.onRequestStateChanged(a1);
                        break;

                    case USER_REQUEST_FINISHED:
                        callback.onRequestFinished(a1);
                        break;

                    case DATA_TRANSMITTED:
                        callback.onDataTransmitted( (TransmittedData) po );
                        break;

                    case FEEDBACK_RECEIVED:
                        callback.onFeedbackReceived((Feedback) po);
                        break;
                }

            }

		}


	}


}
