/*
 * Receives broadcasts whose actions match a StdIO callback type and passes the decoded type and
 * the intent extras to the attached listener. register must run before any broadcast arrives, and
 * setListener must be called before events are forwarded; otherwise received intents are dropped.
 * The registered flag ties register and unregister together so that unregistering twice, or
 * without registering, does nothing.
 */
package com.milerio.android.bluescanner.historyservice;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.milerio.android.bluescanner.stdio.StdIO;
import com.milerio.android.bluescanner.stdio.StdIOBroadcastReceiver;
import com.milerio.android.util.EnumActionUtil;
import app.logging.Logger;

public class HistoryStdIOBroadcastReceiver extends StdIOBroadcastReceiver {
    /**
     * Shares the logger of HistoryState; it is assigned in the static block below.
     */
    protected static final Logger logger;

    private Context context;
    private Callback callback;
    /**
     * Set only after registerReceiver returns, so if registration throws, unregister will not try
     * to remove the receiver.
     */
    private boolean registered;

    public interface Callback {
    }

    static {
        logger = HistoryState.logger;
    }

    HistoryStdIOBroadcastReceiver(Context context) {
        this.context = context;
        this.callback = null;
        this.registered = false;
    }

    @Override
    public void register() {
        // The filter holds one action per CallbackType value, built with EnumActionUtil.toAction,
        // so every callback type reaches onReceive.
        IntentFilter filter = new IntentFilter();
        for (StdIO.CallbackType type : StdIO.CallbackType.values()) {
            filter.addAction(EnumActionUtil.toAction(type));
        }
        // From Android 13 (TIRAMISU) the receiver is registered as not exported, so broadcasts
        // from other apps are not delivered; older versions use the two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.context.registerReceiver(this, filter);
        }
        this.registered = true;
    }

    @Override
    public void unregister() {
        try {
            if (this.registered) {
                this.context.unregisterReceiver(this);
                this.registered = false;
            }
        } catch (IllegalArgumentException e) {
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        StdIO.CallbackType callbackType;
        String action = intent.getAction();
        // Only actions that map to a StdIO callback type are forwarded to the processor
        if (EnumActionUtil.isAction(StdIO.CallbackType.class, action)) {
            callbackType = EnumActionUtil.fromAction(StdIO.CallbackType.class, action);
        } else {
            logger.error("Internal Error: Invalid Callback Type: %s", action);
            callbackType = null;
        }
        // An unknown action leaves callbackType null and nothing is forwarded; the listener is
        // cast to SendScanDataProcessor before it receives the type and the extras bundle.
        if (callbackType != null && this.callback != null) {
            ((SendScanDataProcessor) this.callback).onCallback(callbackType, intent.getExtras());
        }
    }

    /**
     * Replaces any earlier listener; passing null stops forwarding.
     */
    public void setListener(Callback callback) {
        this.callback = callback;
    }
}
