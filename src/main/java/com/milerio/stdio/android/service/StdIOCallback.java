/*
 * Carries StdIO events between components as broadcasts. StdIOCallback implements StdIOListener by
 * packing each call into an intent whose action names a StdIOEvent, with an optional parcelable
 * object and two int arguments. Receiver registers for every event action and unpacks intents back
 * into calls on a StdIOListener, and AsyncReceiver does the same on its own background thread.
 * ClientInfo and SentCount wrap values that have no free int slot. The argument layout for each
 * event must match between the sending callbacks and dispatch.
 */
package com.milerio.stdio.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Parcel;
import android.os.Parcelable;

import device.DeviceState;

import app.logging.LoggerProvider;

import stdio.StdIOState;

import stdio.StdIOListener;

import util.IntentNames;

public final class StdIOCallback implements StdIOListener {

	static {
		LoggerProvider.getLogger("StdIO");
	}

	public static enum StdIOEvent {
		ERROR,
		STATE_CHANGED,
		CONNECTING,
		CONNECTED,
		CONNECTION_FAILED,
		CONNECTION_LOST,
		CLIENT_CONNECTED,
		CLIENT_DISCONNECTED,
		DATA_RECEIVED,
		DATA_SENT,
	}

	/**
	 * Wraps a client's description string so it can travel as the parcelable object. detail is
	 * null from the string constructor but is still parcelled, and the parcel constructor reads
	 * the fields in the order writeToParcel writes them.
	 */
	public static final class ClientInfo implements Parcelable {

		public static final Creator<ClientInfo> CREATOR = new Parcelable.Creator<ClientInfo>() {
			@Override
			public ClientInfo createFromParcel(Parcel in) {
				return new ClientInfo(in);
			}

			@Override
			public ClientInfo[] newArray(int size) {
				return new ClientInfo[size];
			}
		};

		public String name = null;
		public String detail = null;

		public ClientInfo(String name) {

			this.name = name;
			this.detail = null;

		}

		@Override
		public final int describeContents() {
			return 0;
		}

		@Override
		public final void writeToParcel(Parcel out, int flags) {

			out.writeString(name);
			out.writeString(detail);

		}

		public ClientInfo(Parcel in) {

			name = in.readString();
			detail = in.readString();

		}

	}

	/**
	 * Wraps the byte count for DATA_SENT, whose two int arguments are already taken by the id and
	 * the sent-data id.
	 */
	public static final class SentCount implements Parcelable {

		public static final Creator<SentCount> CREATOR = new Creator<SentCount>() {
			@Override
			public SentCount createFromParcel(Parcel in) {
				return new SentCount(in);
			}

			@Override
			public SentCount[] newArray(int size) {
				return new SentCount[size];
			}
		};

		public int count = 0;

		public SentCount(int n) {

			this.count = n;

		}

		@Override
		public final int describeContents() {
			return 0;
		}

		@Override
		public final void writeToParcel(Parcel out, int flags) {

			out.writeInt(count);

		}

		public SentCount(Parcel in) {

			this.count = in.readInt();

		}

	}

	//
	// ~ INTENTS ---------------------------------------------------------------------------------------------------------------------------------------------------------------------
	//

	public static final String extraObject = IntentNames.qualify(StdIOCallback.class, "EXTRA_OBJECT");
	public static final String extraArg1 = IntentNames.qualify(StdIOCallback.class, "EXTRA_ARG1");
	public static final String extraArg2 = IntentNames.qualify(StdIOCallback.class, "EXTRA_ARG2");

	//
	// ~ MEMBERS ---------------------------------------------------------------------------------------------------------------------------------------------------------------------
	//

	public Context context = null;

	public StdIOCallback(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Uses Context.sendBroadcast, so the intent is a system broadcast rather than a local one. It
	 * reaches receivers registered through a Context for its action, such as Receiver. With a null
	 * context nothing is sent.
	 */
	public final void sendEvent(StdIOEvent evt, Parcelable p, int i1, int i2) {

		Intent intent = new Intent(IntentNames.action(evt));
		intent.putExtra(extraObject, p);
		intent.putExtra(extraArg1, i1);
		intent.putExtra(extraArg2, i2);

		if (context != null) {

			context.sendBroadcast(intent);

		}

	}

	//
	// ~ CALLBACKS ---------------------------------------------------------------------------------------------------------------------------------------------------------------------
	//

	@Override
	public final void onConnecting(int id, int clientsLimit) {

        // CONNECTING puts the id in the first argument and the client limit in the second.
        sendEvent(StdIOEvent.CONNECTING, null, id, clientsLimit);

	}

	@Override
	public final void onConnected(int id) {

        sendEvent(StdIOEvent.CONNECTED, null, id, 0);

	}

    @Override
	public final void onConnectionFailed(int id, StdIOState info) {

        sendEvent(StdIOEvent.CONNECTION_FAILED, info, id, 0);

	}

	@Override
	public final void onConnectionLost(int id, StdIOState info) {

        sendEvent(StdIOEvent.CONNECTION_LOST, info, id, 0);

	}

	@Override
	public final void onError(int id, StdIOState info) {

        sendEvent(StdIOEvent.ERROR, info, id, 0);

	}

	@Override
	public final void onDataReceived(int id, int numBytes) {

        sendEvent(StdIOEvent.DATA_RECEIVED, null, id, numBytes);

	}

	@Override
	public final void onDataSent(int id, int numBytes, int sentDataId) {

        // Example: 512 bytes sent as data 3 on id 1 gives the object SentCount(512), arg1 1 and
        // arg2 3.
        sendEvent(StdIOEvent.DATA_SENT, new SentCount(numBytes), id, sentDataId);

	}

	@Override
	public final void onClientConnected(int id, String info) {

        sendEvent(StdIOEvent.CLIENT_CONNECTED, new ClientInfo(info), id, 0);

	}

	@Override
	public final void onClientDisconnected(int id, String info) {

        sendEvent(StdIOEvent.CLIENT_DISCONNECTED, new ClientInfo(info), id, 0);

	}

	@Override
	public final void onStateChanged(int id, DeviceState state) {

        // The state travels as its ordinal, so sender and receiver must use the same DeviceState
        // constant order. state must be non-null here.
        sendEvent(StdIOEvent.STATE_CHANGED, null, id, state.ordinal());

	}

	//
	// --- RECEIVER ~ ---------------------------------------------------------------------------------------------------------------------------------------------------------------
	//

	public static class Receiver extends BroadcastReceiver {

		public StdIOListener listener = null;
		public Context context = null;

		public Receiver(Context context) {

			this.context = context;
			this.listener = null;

		}

		/**
		 * Decodes the action back to its StdIOEvent and calls the matching method on callback,
		 * using the same argument layout the sending side used. Client and data-sent events whose
		 * object is not the expected wrapper are dropped. Error, failure and loss events pass null
		 * when the object is not a StdIOState.
		 */
		public final void dispatch(StdIOListener callback, Intent intent) {

			StdIOEvent evt = IntentNames.fromAction(StdIOEvent.class, intent.getAction());

			Parcelable po = intent.getParcelableExtra(extraObject);
			int a1 = intent.getIntExtra(extraArg1, 0);
			int a2 = intent.getIntExtra(extraArg2, 0);

            if (callback != null) {

                switch (evt) {

                    case CLIENT_CONNECTED:
                        if (po instanceof ClientInfo) {
                            callback.onClientConnected(a1, ((ClientInfo) po).name);
                        }
                        break;

                    case CLIENT_DISCONNECTED:
                        if (po instanceof ClientInfo) {
                            callback.onClientDisconnected(a1, ((ClientInfo) po).name);
                        }
                        break;

                    case CONNECTED:
                        callback.onConnected(a1);
                        break;

                    case CONNECTING:
                        callback.onConnecting(a1, a2);
                        break;

                    case CONNECTION_FAILED:
                        callback.onConnectionFailed(a1, asStdIOState(po));
                        break;

                    case CONNECTION_LOST:
                        callback.onConnectionLost(a1, asStdIOState(po));
                        break;

                    case DATA_RECEIVED:
                        callback.onDataReceived(a1, a2);
                        break;

                    case DATA_SENT:
                        if (po instanceof SentCount) {
                            callback.onDataSent(a1, ((SentCount) po).count, a2);
                        }
                        break;

                    case ERROR:
                        callback.onError(a1, asStdIOState(po));
                        break;

                    case STATE_CHANGED:
                        DeviceState[] states = DeviceState.values();
                        // An out-of-range ordinal is dropped. For example, arg2 2 becomes
                        // states[2], while -1 or a value past the last constant calls nothing.
                        if (a2 >= 0 && a2 < states.length) {
                            callback.onStateChanged(a1, states[a2]);
                        }
                        break;
                }

            }

		}

		private static StdIOState asStdIOState(Parcelable po) {
			return (po instanceof StdIOState) ? (StdIOState) po : null;
		}

		/**
		 * Registers only when no listener is set and callback is non-null; a second call while
		 * registered is ignored and keeps the first listener. The filter lists every StdIOEvent
		 * action, and listener is set only after the receiver is registered.
		 */
		public void register(StdIOListener callback) {

            if (listener == null && callback != null) {

                IntentFilter filter = new IntentFilter();

                StdIOEvent[] events = StdIOEvent.values();
                for (StdIOEvent event : events) {

                    filter.addAction(IntentNames.action(event));

                }
                context.registerReceiver(this, filter);

                listener = callback;

            }

		}

		/**
		 * unregisterReceiver throws IllegalArgumentException when this receiver is not registered.
		 * The exception is printed and the listener is cleared either way.
		 */
		public void unregister() {

            if (listener != null) {

                try {

                    context.unregisterReceiver(this);

                } catch (IllegalArgumentException e) {

                    e.printStackTrace();

                }
                listener = null;

            }

		}

		@Override
		public void onReceive(Context context, Intent intent) {

            // The listener is copied to a local so that the null check and the dispatch see the
            // same listener even if unregister runs concurrently.
            StdIOListener callback = listener;
            if (callback != null) {

                dispatch(callback, intent);

            }

		}
	}

	/**
	 * Delivers broadcasts on a private HandlerThread instead of the main thread. register,
	 * unregister and onReceive are synchronized on the receiver, so a dispatch never overlaps a
	 * listener change.
	 */
	public static class AsyncReceiver extends Receiver {

		public Handler handler;
		public HandlerThread handlerThread = null;

		public AsyncReceiver(Context context) {
			super(context);

			// The thread starts at construction, so each AsyncReceiver owns a running thread even
			// before register is called.
			handlerThread = new HandlerThread("StdIOCallbackReceiverThread");
			handlerThread.start();

			handler = new Handler(handlerThread.getLooper());

		}

		@Override
		public final synchronized void register(StdIOListener callback) {

            if (listener == null && callback != null) {

                // A thread that unregister quit is started anew.
                if (handlerThread == null) {

                    handlerThread = new HandlerThread("StdIOCallbackReceiverThread");
                    handlerThread.start();
                    handler = new Handler(handlerThread.getLooper());

                }

                IntentFilter filter = new IntentFilter();

                StdIOEvent[] events = StdIOEvent.values();
                for (StdIOEvent event : events) {

                    filter.addAction(IntentNames.action(event));

                }
                // Passing the handler makes onReceive run on the handler thread, and the null
                // permission places no permission requirement on senders.
                context.registerReceiver(this, filter, null, handler);

                listener = callback;

            }

		}

		@Override
		public final synchronized void unregister() {

            if (listener != null) {

                try {

                    context.unregisterReceiver(this);

                } catch (IllegalArgumentException e) {

                    e.printStackTrace();

                }
                listener = null;
                // quitSafely lets messages that are already due finish before the looper stops.
                // Nulling the field makes the next register start a fresh thread.
                handlerThread.quitSafely();
                handlerThread = null;

            }

		}

		/**
		 * Being synchronized, an unregister waits for a running dispatch to finish, and a dispatch
		 * waits for a register in progress to complete.
		 */
		@Override
		public final synchronized void onReceive(Context context, Intent intent) {

            StdIOListener callback = listener;
            if (callback != null) {

                dispatch(callback, intent);

            }
		}

	}

}
