/*
 * Holds the device activation state in public fields: license source, load progress, validation
 * flags, a crypto cache and license data built from the context. isActivated counts a device as
 * active only when its source is file, config, direct or cache and at least one validation flag is
 * set.
 */
package app.license2;

import android.content.Context;

import crypto.CryptoUtil;

/**
 * Contains data that describes the current device activation state.
 */
public final class ActivationState {
    public final CryptoUtil cache;
    public LicenseSource state;
    public long lastUpdate;
    public LoadState loadState;
    public final LicenseData store;
    public String licenseKey;
    public boolean fileValidated;
    public boolean directValidated;

    public ActivationState(Context contextReference) {
        this.state = LicenseSource.NoData;
        // activation related
        this.lastUpdate = 0L;
        this.cache = new CryptoUtil(1 << 2);
        this.store = new LicenseData(contextReference);
        this.licenseKey = null;
        this.loadState = LoadState.NoDataLoaded;
        this.fileValidated = false;
        this.directValidated = false;
    }

    /**
     * Returns true if the device is treated as activated.
     */
    public static boolean isActivated(ActivationState state) {
        boolean active;
        switch (state.state) {
            case ActivationFile:
            case ActivationConfig:
            case ActivationDirect:
            case ActivationCache:
                // A recognised source alone is not enough, and NoData or any other source gives
                // false whatever the flags say.
                active = state.fileValidated || state.directValidated;
                break;
            default:
                active = false;
                break;
        }
        return active;
    }
}
