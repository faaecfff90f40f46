package legacy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import bluetooth.BluetoothLog;

/**
 * Follows the state of the Bluetooth adapter for the legacy (API level below 5) adapter, which
 * has no adapter object of its own to ask.
 */
public final class BluetoothStateReceiver extends BroadcastReceiver {
    public static final String ACTION_STATE_CHANGED = "android.bluetooth.adapter.action.STATE_CHANGED";
    public static final String EXTRA_STATE = "android.bluetooth.adapter.extra.STATE";

    public boolean registered;
    public int state = -1;

    public void register(Context context) {
        context.registerReceiver(this, new IntentFilter(ACTION_STATE_CHANGED));
        registered = true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        state = intent.getIntExtra(EXTRA_STATE, -1);
        BluetoothLog.LOG.info("Bluetooth state: %d", state);
    }
}
