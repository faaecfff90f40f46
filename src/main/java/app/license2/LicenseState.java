/*
 * Bundles the state kept for one ActivationMode source: the loaded LicenseFile, the synchronized
 * ActivationFile, a token, two BackoffTimer instances and a ready flag. All of them start null or
 * false.
 */
package app.license2;

import licensing.ActivationFile;
import licensing.LicenseFile;

public final class LicenseState
{
    public final ActivationMode source;

    public LicenseFile loadResult;
    public ActivationFile syncResult;
    public String token;
    public BackoffTimer pollTimer;
    public BackoffTimer retryTimer;
    public boolean ready;

    public LicenseState(ActivationMode source)
    {
        this.source = source;
        this.loadResult = null;
        this.syncResult = null;
        this.token = null;
        this.pollTimer = null;
        this.retryTimer = null;
        this.ready = false;
    }
}
