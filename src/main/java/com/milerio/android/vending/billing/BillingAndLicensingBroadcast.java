package com.milerio.android.vending.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager.ReceiverRecord;

import com.milerio.android.TApplication;

import java.util.ArrayList;
import java.util.HashMap;

import app.logging.Logger;

import util.ExternalLinks;

import applog.AppLog;

/**
 * Process-local broadcasts reporting billing and licensing progress.
 */
public final class BillingAndLicensingBroadcast {
    
    public static final Logger log;
    public static final String ERROR_MSG_KEY;
    public final Context appContext;
    
    static {
        log = AppLog.logger;
        
        ERROR_MSG_KEY = ExternalLinks.classKey(BillingAndLicensingBroadcast.class, "ERROR_MSG");
    }
    
    public BillingAndLicensingBroadcast(TApplication app) {
        // The application context keeps this object from holding on to an activity.
        this.appContext = app.getApplicationContext();
    }
    
    public final void sendIabQueryStarted() {
        Object[] objArr = new Object[0];
        BillingAndLicensingBroadcast.log.log("-- send broadcast: IAB_QUERY_STARTED", objArr);
        // The action string comes from the enum key, and the receiver maps it back with
        // enumFromKey, so both sides must use Action.
        Intent intent = new Intent(ExternalLinks.enumKey(BillingAndLicensingBroadcast.Action.IAB_QUERY_STARTED));
        LocalBroadcastManager.getInstance(appContext).b(intent);
    }
    
    public final void sendMoasQueryStarted() {
        Object[] objArr = new Object[0];
        log.log("-- send broadcast: MOAS_QUERY_STARTED", objArr);
        Intent intent = new Intent(ExternalLinks.enumKey(BillingAndLicensingBroadcast.Action.MOAS_QUERY_STARTED));
        LocalBroadcastManager.getInstance(appContext).b(intent);
    }
    
    public static class Receiver extends BroadcastReceiver {
        public final Context appContext;
        public final Listener listener;
        
        public Receiver(Context context, Listener listener) {
            this.appContext = context.getApplicationContext();
            this.listener = listener;
        }
        
        /* Registers this receiver locally for every action of the enum. */
        public final void register() {
            IntentFilter intentFilter = new IntentFilter();
            Action[] values = Action.values();
            for (Action action : values) {
                String actionName = ExternalLinks.enumKey(action);
                intentFilter.addAction(actionName);
            }
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(appContext);
            // Writes directly into the manager's receiver and per-action tables under the
            // mReceivers lock, recording the filter once for the receiver and once for each
            // action. Each call adds another record.
            HashMap<BroadcastReceiver, ArrayList<ReceiverRecord>> receiverLock = manager.mReceivers;
            synchronized (receiverLock) {
                ReceiverRecord record = new ReceiverRecord(this, intentFilter);
                HashMap<BroadcastReceiver, ArrayList<ReceiverRecord>> receiverMap = manager.mReceivers;
                BroadcastReceiver broadcastReceiver = this;
                ArrayList<ReceiverRecord> records = receiverMap.get(broadcastReceiver);
                if (records == null) {
                    records = new ArrayList<ReceiverRecord>(1);
                    receiverMap.put(broadcastReceiver, records);
                }
                records.add(record);
                for (int i = 0; i < intentFilter.countActions(); i++) {
                    String filterAction = intentFilter.getAction(i);
                    HashMap<String, ArrayList<ReceiverRecord>> actionMap = manager.mActions;
                    ArrayList<ReceiverRecord> actionRecords = actionMap.get(filterAction);
                    if (actionRecords == null) {
                        actionRecords = new ArrayList<ReceiverRecord>(1);
                        actionMap.put(filterAction, actionRecords);
                    }
                    actionRecords.add(record);
                }
            }
        }
        
        public interface Listener {
            void onError(String msg);
            void onEvent(Action action);
        }
        
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            BillingAndLicensingBroadcast.log.log("-- broadcast received: %s", action);
            Action event = ExternalLinks.enumFromKey(Action.class, action);
            // Dispatch relies on Action's declaration order: ordinal 0 is ERROR and carries a
            // message; ordinals 1 to 10 cover every other constant.
            switch (event.ordinal()) {
                case 0:
                    // Null if the sender added no message.
                    String stringExtra = intent.getStringExtra(BillingAndLicensingBroadcast.ERROR_MSG_KEY);
                    BillingAndLicensingBroadcast.log.log("-- onError: sMsg=%s", stringExtra);
                    Listener listener = this.listener;
                    BillingAndLicensingBroadcast.log.log("--          m_listener=%s", listener);
                    if (listener != null) {
                        listener.onError(stringExtra);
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
                    Listener eventListener = this.listener;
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
     * Order matters: Receiver.onReceive switches on ordinal, so inserting or reordering constants
     * changes dispatch.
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
