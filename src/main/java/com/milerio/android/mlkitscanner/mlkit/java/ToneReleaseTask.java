/*
 * Releases a ToneGenerator when run; ScannerActivity posts it after the beep to free the
 * generator.
 */
package com.milerio.android.mlkitscanner.mlkit.java;

import android.media.ToneGenerator;

public final class ToneReleaseTask implements Runnable {

    public final ToneGenerator generator;

    public ToneReleaseTask(ToneGenerator generator) {
        this.generator = generator;
    }

    @Override
    public final void run() {
        generator.release();
    }
}
