/*
 * Builds a value key from a HostConfig by casting five of its fields. equals and hashCode compare
 * and hash exactly those five, so keys built from configs with equal values are equal and hash
 * alike.
 */
package app.scan.datawedge;

import app.checks.ValueChecks;
import app.host.HostConfig;
import java.util.Arrays;

public final class CacheKey {
    public final ClientInfo clientInfo;
    public final Boolean enabled;
    public final SourceRecord source;
    public final EmptyList priority;
    public final EmptyList fallback;

    /**
     * A field holding another type throws ClassCastException here. Null values pass the cast and
     * are later compared as null.
     */
    public CacheKey(HostConfig hostConfig) {
        this.clientInfo = (ClientInfo) hostConfig.clientInfo;
        this.enabled = (Boolean) hostConfig.enabled;
        this.source = (SourceRecord) hostConfig.source;
        this.priority = (EmptyList) hostConfig.priority;
        this.fallback = (EmptyList) hostConfig.fallback;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false.
        if (!(other instanceof CacheKey)) {
            return false;
        }
        CacheKey that = (CacheKey) other;
        return ValueChecks.equal(this.clientInfo, that.clientInfo) && ValueChecks.equal(null, null)
                && ValueChecks.equal(this.enabled, that.enabled) && ValueChecks.equal(null, null)
                && ValueChecks.equal(this.source, that.source) && ValueChecks.equal(this.priority, that.priority)
                && ValueChecks.equal(this.fallback, that.fallback);
    }

    @Override
    public final int hashCode() {
        // The two null slots never vary, so the hash depends only on the five fields, which keeps
        // it consistent with equals.
        return Arrays.hashCode(
                new Object[]{this.clientInfo, null,
                        this.enabled, null, this.source,
                        this.priority, this.fallback});
    }
}
