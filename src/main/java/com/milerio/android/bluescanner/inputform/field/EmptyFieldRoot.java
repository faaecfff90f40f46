package com.milerio.android.bluescanner.inputform.field;

/**
 * Empty node of the field tree. It holds no property and starts at column 1.
 */
public final class EmptyFieldRoot extends FormField {

    public EmptyFieldRoot() {
        
        super(null);
        column = 1;
    }
    
    
    /**
     * Always null, so a chain searching this node moves on to its next tree.
     */
    @Override
    public FormField findField(FieldKey field) {
        
        // Empty node has no field
        return null;
    }
}
