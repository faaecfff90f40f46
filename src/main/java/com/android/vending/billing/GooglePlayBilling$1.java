/*
 * Stores the bound billing service interface on the linked GooglePlayBilling when the connection
 * comes up, and sets it back to null on disconnect, which waitForConnection polls for.
 */
package com.android.vending.billing;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class GooglePlayBilling$1 implements ServiceConnection {
    GooglePlayBilling billing;

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        billing.billingService = IInAppBillingService.Stub.asInterface(iBinder);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        billing.billingService = null;
    }
}
