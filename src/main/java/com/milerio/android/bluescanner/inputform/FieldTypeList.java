/*
 * Raw ArrayList subtype; StandardForm.load fills one with field types for a form descriptor.
 */
package com.milerio.android.bluescanner.inputform;

import java.util.ArrayList;

public final class FieldTypeList extends ArrayList {
    public FieldTypeList() {
    }

    public FieldTypeList(final int initialCapacity) {
        super(initialCapacity);
    }
}
