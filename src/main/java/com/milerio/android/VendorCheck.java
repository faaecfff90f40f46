package com.milerio.android;

import android.content.Context;
import android.os.Build;

import com.milerio.android.bluescanner.office.R;

/**
 * Tells whether this device comes from a registered device vendor, listed by manufacturer name in
 * R.array.registered_device_vendors (no vendor is registered in this build). Only on such devices
 * is the demo not jammed.
 */
public final class VendorCheck {
    public final Context context;

    public VendorCheck(Context context) {
        this.context = context;
    }

    public boolean isRegisteredDeviceVendor() {
        String vendor = Build.MANUFACTURER;
        if (vendor == null) {
            return false;
        }
        for (String registered : context.getResources().getStringArray(R.array.registered_device_vendors)) {
            if (registered.trim().equalsIgnoreCase(vendor.trim())) {
                return true;
            }
        }
        return false;
    }
}
