/*
 * Turns connection-listener callbacks into Android broadcasts so other components can follow
 * connection activity. Each callback picks an EventType and may wrap a payload: an int in
 * IntParcel, a client name in StringPair, or the ConnectionError cause. It then passes the
 * payload, the channel and one int to sendEvent. sendEvent builds an Intent whose three extras use
 * keys resolved once in the static initializer. Events are only broadcast while context is
 * non-null.
 */
package com.milerio.stdio.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import app.logging.LoggerProvider;

import errors.ConnectionError;

import connection.AppComponents;
import connection.ConnectionListener;

import util.ExternalLinks;

public final class StdIOBroadcast implements ConnectionListener {
    /**
     * Key for the optional Parcelable payload; like the two arg keys, it is assigned in the static
     * block before any instance exists.
     */
    public static final String extraObject;
    public static final String extraArg1;
    public static final String extraArg2;
    /**
     * Public and mutable; sendEvent reads it once per call, so setting it to null stops broadcasts
     * from then on without any error.
     */
    public Context context;

    public static class AsyncReceiver extends Receiver {
        @Override
        public final synchronized void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Carries one int through a Parcel; DATA_SENT uses it for the data type.
     */
    public static final class IntParcel implements Parcelable {
        public static final Creator<IntParcel> CREATOR = new Creator<IntParcel>() {
            @Override
            public IntParcel createFromParcel(Parcel parcel) {
                return new IntParcel(parcel);
            }

            @Override
            public IntParcel[] newArray(int size) {
                return new IntParcel[size];
            }
        };
        public int value;

        @Override
        public int describeContents() {
            return 0;
        }

        public IntParcel(int value) {
            this.value = value;
        }

        /**
         * Reads in the same order writeToParcel writes, so changing one side without the other
         * corrupts the value.
         */
        public IntParcel(Parcel in) {
            this.value = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeInt(this.value);
        }
    }

    public static final class StringPair implements Parcelable {
        public static final Creator<StringPair> CREATOR = new Creator<StringPair>() {
            @Override
            public StringPair createFromParcel(Parcel parcel) {
                return new StringPair(parcel);
            }

            @Override
            public StringPair[] newArray(int size) {
                return new StringPair[size];
            }
        };
        public String first;
        public String second;

        /**
         * second stays null; Parcel writes and reads a null string, so it is still null after a
         * round trip.
         */
        public StringPair(String first) {
            this.first = first;
            this.second = null;
        }

        /**
         * Order must match writeToParcel: first, then second.
         */
        public StringPair(Parcel in) {
            this.first = in.readString();
            this.second = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(this.first);
            out.writeString(this.second);
        }
    }

    public static class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    static {
        LoggerProvider.getLogger("StdIO");
        // Each key is derived from this class and a fixed name; since the fields are final, all
        // three must be assigned here.
        extraObject = ExternalLinks.resolveExtra(StdIOBroadcast.class, "EXTRA_OBJECT");
        extraArg1 = ExternalLinks.resolveExtra(StdIOBroadcast.class, "EXTRA_ARG1");
        extraArg2 = ExternalLinks.resolveExtra(StdIOBroadcast.class, "EXTRA_ARG2");
    }

    public enum EventType {
        ERROR,
        STATE_CHANGED,
        CONNECTING,
        CONNECTED,
        CONNECTION_FAILED,
        CONNECTION_LOST,
        CLIENT_CONNECTED,
        CLIENT_DISCONNECTED,
        DATA_RECEIVED,
        DATA_SENT
    }

    public StdIOBroadcast(Context context) {
        this.context = context;
    }

    @Override // connection.ConnectionListener
    public void onConnecting(int channel, int timeout) {
        // arg2 carries the timeout here; CONNECTED, the client events and the failure events send
        // 0 instead.
        sendEvent(EventType.CONNECTING, null, channel, timeout);
    }

    @Override // connection.ConnectionListener
    public void onConnected(int channel) {
        sendEvent(EventType.CONNECTED, null, channel, 0);
    }

    @Override // connection.ConnectionListener
    public void onDataReceived(int channel, int size) {
        sendEvent(EventType.DATA_RECEIVED, null, channel, size);
    }

    @Override // connection.ConnectionListener
    public void onDataSent(int channel, int type, int size) {
        // The type goes in the object extra and the size in arg2; for example, onDataSent(3, 7,
        // 512) sends IntParcel(7), arg1 3 and arg2 512.
        sendEvent(EventType.DATA_SENT, new IntParcel(type), channel, size);
    }

    @Override // connection.ConnectionListener
    public void onClientConnected(String clientName, int channel) {
        // Only the first field of the pair is filled; receivers see second as null.
        sendEvent(EventType.CLIENT_CONNECTED, new StringPair(clientName), channel, 0);
    }

    @Override // connection.ConnectionListener
    public void onClientDisconnected(String clientName, int channel) {
        sendEvent(EventType.CLIENT_DISCONNECTED, new StringPair(clientName), channel, 0);
    }

    @Override // connection.ConnectionListener
    public void onConnectionFailed(int channel, ConnectionError cause) {
        sendEvent(EventType.CONNECTION_FAILED, cause, channel, 0);
    }

    @Override // connection.ConnectionListener
    public void onConnectionLost(int channel, ConnectionError cause) {
        sendEvent(EventType.CONNECTION_LOST, cause, channel, 0);
    }

    @Override // connection.ConnectionListener
    public void onError(int channel, ConnectionError cause) {
        sendEvent(EventType.ERROR, cause, channel, 0);
    }

    @Override // connection.ConnectionListener
    public void onStateChanged(int channel, AppComponents state) {
        // The state travels as its ordinal, so receivers decode it by AppComponents' declaration
        // order, and reordering that enum changes the meaning; a null state throws here.
        sendEvent(EventType.STATE_CHANGED, null, channel, state.ordinal());
    }

    // Broadcasts the event as an intent whose action is derived from the event type.
    public void sendEvent(EventType eventType, Parcelable object, int arg1, int arg2) {
        Context context = this.context;
        // Copying the field to a local means the null check and sendBroadcast use the same
        // reference.
        if (context != null) {
            Intent intent = new Intent(ExternalLinks.actionName(eventType));
            // The payload may be null for events that have no object.
            intent.putExtra(extraObject, object);
            intent.putExtra(extraArg1, arg1);
            intent.putExtra(extraArg2, arg2);
            context.sendBroadcast(intent);
        }
    }
}
