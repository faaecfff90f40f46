package com.milerio.android.vending.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import broadcast.LocalBroadcasts;
import app.logging.Logger;
import util.ActionNames;

/**
 * Utility wrapper class that wraps the InApp Billing Broadcasts to a
 * {@link BillingListener}-interface.
 */
public class TIabBroadcastReceiver extends BroadcastReceiver {

    /**
     * Key of the string extra that carries the message. It is read only for ERROR broadcasts.
     */
    public static final String ERROR_MSG_EXTRA = ActionNames.forClass(
            TIabBroadcastReceiver.class,
            "ERROR_MSG"
            );

    public static Logger log = BillingLog.LOGGER;

    /**
     * Enumeration of all InAppBilling Related application events that can occur
     */
    public enum BillingEvent {
        ERROR, DETAILS_LOADED, OWNED_ITEMS_LOADED, PURCHASES_UPDATED, PURCHASE_CONSUMED, PURCHASE_ACKNOWLEDGED, MOAS_ACTIVATION_CODE_READ, MOAS_LICENSE_READ
    };

    /**
     * Interface contract for objects that want to be notified of
     * InAppBilling Related application events
     */
    public interface BillingListener {
        /**
         * A Billing event has occurred
         *
         * @param event    - the event that occurred
         */
        public void onEvent(BillingEvent event);

        /**
         * Signal that an error has occurred
         *
         * @param sMsg - the message of the error event
         */
        public void onError(String sMsg);
    }

    public final Context appContext;

    public final BillingListener m_listener;

    /**
     * Create a new BroadcastReceiver for InAppBilling Events
     *
     * @param context  - a context
     * @param listener - the listener that will get Billing Event notification
     */
    public TIabBroadcastReceiver(Context context, BillingListener listener) {
        // Keeps the application context rather than the given one, so the receiver never holds on
        // to a short-lived context.
        this.appContext = context.getApplicationContext();
        m_listener = listener;
    }

    /**
     * Register this receiver to receive each InAppBilling Event message.
     */
    public void register() {
        final IntentFilter filter = new IntentFilter();
        // Adds one action per enum constant so every event, ERROR included, reaches onReceive. A
        // new constant also needs a case below, or it falls to default and is dropped.
        for (BillingEvent enEvent : BillingEvent.values()) {
            filter.addAction(ActionNames.forEnum(enEvent));
        }

        // Registered for local broadcasts only, so only events sent inside this application
        // arrive.
        LocalBroadcasts
                .getInstance(this.appContext)
                .registerReceiver(
                        this,
                        filter
                );
    }

    /**
     * @see BroadcastReceiver#onReceive(Context, Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        log.debug(
                "-- Broadcast Received: %s",
                action
        );

        // Maps the action back to the enum. Senders must build it with ActionNames.forEnum for the
        // names to match.
        BillingEvent enEvent = ActionNames.toEnum(
                BillingEvent.class,
                action
        );

        switch (enEvent) {
            case DETAILS_LOADED:
            case OWNED_ITEMS_LOADED:
            case PURCHASES_UPDATED:
            case PURCHASE_CONSUMED:
            case PURCHASE_ACKNOWLEDGED:
            case MOAS_ACTIVATION_CODE_READ:
            case MOAS_LICENSE_READ:
                // With no listener the event is only logged.
                if (m_listener != null) {
                    m_listener.onEvent(enEvent);
                }
                break;

            case ERROR:
                // Null when the sender left out the extra. It is passed on unchanged.
                final String sMsg = intent.getStringExtra(ERROR_MSG_EXTRA);
                log.debug(
                        "-- onError: sMsg=%s",
                        sMsg
                );
                log.debug(
                        "--          m_listener=%s",
                        m_listener
                );

                if (m_listener != null) {
                    m_listener.onError(sMsg);
                }
                break;

            default:
                break;
        }
    }

}
