package com.milerio.android.bluescanner.inputform.field;

/**
 * Describes a node of the input form's field tree. It does not contain any
 * instances of views.
 */
public abstract class FormField {    
    
    /**
     * Null for nodes without a property, such as chains and the empty root.
     */
    public final FieldKey property;    
    public int column;
    public int row;    
    public int section;
    
    /**
     * A new node starts at column, row and section 0; the key is fixed, the position can be
     * changed later.
     */
    public FormField(FieldKey field) {        
        property = field;        
        column = 0;
        row = 0;
        section = 0;
    }
    
    /**
     * Finds the first element representing a field property with the given type
     * @param id - the type we are searching for
     * @return the the element which wraps the field property
     */
    public abstract FormField findField(FieldKey id);
}
