package app.nfc.tech;

import app.logging.Logger;
import app.logging.LoggerProvider;

/**
 * The logger of the NFC tag reading classes.
 */
public final class ReaderLogs {

    public static final Logger log = LoggerProvider.getLogger("nfcs:Reader");

    private ReaderLogs() {
    }
}
