/*
 * Immutable pair of an Announcement and a boolean whose equals, hashCode and toString all work on
 * one two-element array of value then flag, keeping the three consistent.
 */
package com.milerio.android.bluescanner;

import records.StringUtils;

import java.util.Arrays;

/**
 * Common properties of value and flag.
 * 
 */
public final class ValueFlag extends StringUtils {

    public final Announcement value;
    public final boolean enabled;

    /**
     * Create a {@link ValueFlag}.
     * 
     */
    public ValueFlag(Announcement value, boolean enabled) {

	this.value = value;
	this.enabled = enabled;
    }

    @Override
    public boolean equals(Object obj) {

	if (obj == null) {
	    return false;
	}
	// Requires the exact same class, so no other type ever compares equal.
	if (this.getClass() != obj.getClass()) {
	    return false;
	}

	ValueFlag other = (ValueFlag) obj;
	Object[] val1 = new Object[] { this.value, this.enabled };
	Object[] val2 = new Object[] { other.value, other.enabled };

	// Element-wise equals: both values null and both flags equal counts as equal.
	return Arrays.equals(val1, val2);
    }

    @Override
    public int hashCode() {

	// Adding the class hash separates this from other pair types holding identical values.
	return Arrays.hashCode(new Object[] { this.value, this.enabled }) * 31
		+ this.getClass().hashCode();
    }

    @Override
    public String toString() {

	Object[] values = new Object[] { this.value, this.enabled };
	// Labels "a" and "b" pair with values by index, e.g. "ValueFlag[a=<value>, b=false]".
	String[] fields = "a;b".length() == 0 ? new String[0]
		: "a;b".split(";");

	StringBuilder buf = new StringBuilder();
	buf.append(this.getClass().getSimpleName()).append("[");

	for (int x = 0; x < fields.length; x++) {
	    buf.append(fields[x]).append("=").append(values[x]);
	    if (x != fields.length - 1) {
		buf.append(", ");
	    }
	}
	buf.append("]");

	return buf.toString();
    }
}
