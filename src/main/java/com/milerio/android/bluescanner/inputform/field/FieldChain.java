package com.milerio.android.bluescanner.inputform.field;

/**
 * Combines several field trees and searches them in order.
 */
public final class FieldChain extends FormField {

    public final FormField[] chained;

    public boolean done = false;

    public FieldChain(final FormField[] forms) {

        super(null);

        chained = forms;
    }

    @Override
    public FormField findField(final FieldKey field) {

        FormField result = null;

        // Step through all the chained elements to find the id
        if (chained != null)
            for (int i = 0; i < chained.length && result == null; ++i) {
                // Stops at the first tree that returns a match, so earlier trees win for duplicate
                // keys. A null array finds nothing.
                result = chained[i].findField(field);
            }

        return result;
    }

}
