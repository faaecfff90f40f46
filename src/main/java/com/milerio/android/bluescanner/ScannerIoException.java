package com.milerio.android.bluescanner;

import java.io.IOException;

/**
 * IO exception carrying a message.
 * 
 */
public final class ScannerIoException extends IOException {

    /**
     * Create an {@link ScannerIoException}.
     */
    public ScannerIoException(String message) {

	// The message becomes the exception detail returned by getMessage().
	super(message);
    }
}
