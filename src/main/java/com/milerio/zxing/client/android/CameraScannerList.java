package com.milerio.zxing.client.android;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import app.scan5.ActivityEntry;
import app.scan5.LaunchableEntry;

import loader.AbstractScannerLoader;

/**
 * The camera scanners that the ZXing settings offer besides the built-in ones.
 */
public final class CameraScannerList {

    private CameraScannerList() {
    }

    /** Lists the installed scanner apps as activity entries. */
    public static final class ScannerLoader extends AbstractScannerLoader {

        @Override
        public LaunchableEntry createEntry(final PackageManager packageManager, final ResolveInfo info) {
            return new ActivityEntry(packageManager, info);
        }
    }
}
