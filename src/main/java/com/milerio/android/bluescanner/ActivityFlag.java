/*
 * Immutable pair of a FragmentActivity and a boolean with value-based equality, hashing and text
 * form. equals, hashCode and toString each pack the two fields into a two-element array in the
 * same order, so they stay consistent.
 */
package com.milerio.android.bluescanner;

import androidx.fragment.app.FragmentActivity;

import records.StringUtils;

import java.util.Arrays;

/**
 * Holds an activity together with a flag.
 * 
 */
public final class ActivityFlag extends StringUtils {

    public final FragmentActivity activity;
    public final boolean enabled;

    /**
     * Create a {@link ActivityFlag}.
     * 
     */
    public ActivityFlag(FragmentActivity activity, boolean enabled) {

	this.activity = activity;
	this.enabled = enabled;
    }

    @Override
    public boolean equals(Object obj) {

	if (obj == null) {
	    return false;
	}
	// Exact class comparison, so an object of any other class, even with the same fields, is never
	// equal.
	if (this.getClass() != obj.getClass()) {
	    return false;
	}

	ActivityFlag other = (ActivityFlag) obj;
	Object[] val1 = new Object[] { this.activity, this.enabled };
	Object[] val2 = new Object[] { other.activity, other.enabled };

	// Arrays.equals compares element by element with equals, so two null activities count as equal
	// and the boolean is compared as a boxed value.
	return Arrays.equals(val1, val2);
    }

    @Override
    public int hashCode() {

	// Mixing in the class hash keeps this hash apart from other classes that hash the same two
	// values.
	return Arrays.hashCode(new Object[] { this.activity, this.enabled })
		* 31 + this.getClass().hashCode();
    }

    @Override
    public String toString() {

	Object[] values = new Object[] { this.activity, this.enabled };
	// The split yields the labels "a" and "b" matching values by index, giving e.g.
	// "ActivityFlag[a=<activity>, b=true]".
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
