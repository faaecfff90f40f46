/*
 * Carries billing and licensing events inside the app process through LocalBroadcastManager. The
 * outer class sends broadcasts whose action is the enum key of a LicenseEvent constant and logs
 * each send. The nested Receiver registers for the key of every LicenseEvent constant, maps a
 * received action back to its constant and forwards it to a LicenseListener. The constant with
 * ordinal 0 passes the text stored under ERROR_MSG_KEY to onMessage; ordinals 1 to 10 go to
 * onEvent.
 */
package com.milerio.android.vending.billing;

import app.license2.LicenseEvent;
import app.license2.LicenseListener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.milerio.android.TApplication;

import java.util.ArrayList;
import java.util.HashMap;

import app.logging.Logger;

import app.util.ExtraKeyBuilder;


public final class BillingAndLicensingBroadcast {
    
    /**
     * Reuses the BillingManager logger, so sends and receipts appear in the same log as billing
     * activity.
     */
    public static final Logger log;
    /**
     * Senders must put the error text under this key for the receiver's ordinal-0 case to read it.
     */
    public static final String ERROR_MSG_KEY;
    /**
     * Only the application context is kept, not the caller's, so this object does not hold on to
     * an activity.
     */
    public final Context appContext;
    
    static {
        log = app.license2.BillingManager.log;
        
        ERROR_MSG_KEY = ExtraKeyBuilder.classKey(BillingAndLicensingBroadcast.class, "ERROR_MSG");
    }
    
    public BillingAndLicensingBroadcast(TApplication app) {
        this.appContext = app.getApplicationContext();
    }
    
    public final void sendIabQueryStarted() {
        Object[] objArr = new Object[0];
        BillingAndLicensingBroadcast.log.log("-- send broadcast: IAB_QUERY_STARTED", objArr);
        // The action string comes from the enum key, and the receiver maps it back with
        // enumFromKey, so both sides must use LicenseEvent.
        Intent intent = new Intent(ExtraKeyBuilder.enumKey(LicenseEvent.IAB_QUERY_STARTED));
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
    }
    
    public final void sendMoasQueryStarted() {
        Object[] objArr = new Object[0];
        log.log("-- send broadcast: MOAS_QUERY_STARTED", objArr);
        // Like sendIabQueryStarted, no extras are attached, so the receiver sees only the action.
        Intent intent = new Intent(ExtraKeyBuilder.enumKey(LicenseEvent.MOAS_QUERY_STARTED));
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
    }
    
    public static class Receiver extends BroadcastReceiver {
        /**
         * The application context is used so that register always works with the app-wide
         * LocalBroadcastManager instance.
         */
        public final Context appContext;
        /**
         * May be null; onReceive then only logs and drops the event.
         */
        public final LicenseListener listener;
        
        public Receiver(Context context, LicenseListener listener) {
            this.appContext = context.getApplicationContext();
            this.listener = listener;
        }
        
        /* Registers this receiver locally for every action of the enum. */
        public final void register() {
            IntentFilter intentFilter = new IntentFilter();
            for (LicenseEvent action : LicenseEvent.values()) {
                String actionName = ExtraKeyBuilder.enumKey(action);
                intentFilter.addAction(actionName);
            }
            // A local registration receives only broadcasts sent through LocalBroadcastManager in
            // this process, such as those from the outer class.
            LocalBroadcastManager.getInstance(appContext).registerReceiver(this, intentFilter);
        }
        
        public interface Listener {
            void onError(String msg);
            void onEvent(Action action);
        }
        
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            BillingAndLicensingBroadcast.log.log("-- broadcast received: %s", action);
            // The action string is turned back into its LicenseEvent constant, and the switch
            // below goes by that constant's ordinal.
            LicenseEvent event = ExtraKeyBuilder.enumFromKey(LicenseEvent.class, action);
            // Ordinal 0 reads the error text, which is null if the sender put none; ordinals 1 to
            // 10 forward the constant itself; any higher ordinal is ignored.
            switch (event.ordinal()) {
                case 0:
                    String stringExtra = intent.getStringExtra(BillingAndLicensingBroadcast.ERROR_MSG_KEY);
                    BillingAndLicensingBroadcast.log.log("-- onError: sMsg=%s", stringExtra);
                    LicenseListener listener = this.listener;
                    BillingAndLicensingBroadcast.log.log("--          m_listener=%s", listener);
                    if (listener != null) {
                        listener.onMessage(stringExtra);
                        return;
                    }
                    return;
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                    LicenseListener eventListener = this.listener;
                    if (eventListener != null) {
                        eventListener.onEvent(event);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }
    
    /**
     * ERROR has ordinal 0 and the ten other constants run from 1 to 10, the same range the
     * receiver's switch covers.
     */
    public enum Action {
        ERROR,
        IAB_QUERY_STARTED,
        IAB_PURCHASES_LOADED,
        IAB_PURCHASES_UPDATED,
        IAB_PURCHASE_HISTORY_LOADED,
        IAB_PRODUCT_DETAILS_LOADED_OR_UPDATED,
        IAB_PURCHASE_CONSUMED,
        IAB_PURCHASE_ACKNOWLEDGED,
        MOAS_QUERY_STARTED,
        MOAS_ACTIVATION_CODE_READ,
        MOAS_LICENSE_APPLIED;
        
        Action() {
        }
    }
}
