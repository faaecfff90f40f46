package lvl;

/**
 * What the licensing service last answered and until when it holds. Access is allowed only after
 * a LICENSED answer, until its validity ends.
 */
public final class LicensePolicy {

    public long lastResponseTime;
    public ObfuscatedPreferences preferences;
    public PolicyStatus lastResponse;
    public long validityTimestamp;
    public long retryUntil;
    public long maxRetries;
    public long retryCount;

    public boolean allowAccess() {
        return lastResponse == PolicyStatus.LICENSED && System.currentTimeMillis() <= validityTimestamp;
    }
}
