/*
 * Maps column ids to the string resource ids of their labels.
 */
package com.milerio.android.bluescanner.office.connections;

import java.util.HashMap;

public final class StringResourceMap extends HashMap<Long, Integer> {}
