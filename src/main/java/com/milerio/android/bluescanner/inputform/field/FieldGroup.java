package com.milerio.android.bluescanner.inputform.field;

import android.view.View;

import com.milerio.android.bluescanner.inputform.activity.InputFormEditorActivity;

import app.inputform.forms.PropertyViewFactory;

import java.util.ArrayList;

/**
 * This class is used if a group of input fields should be handled together.
 */
public final class FieldGroup extends AbstractInputField {

    /**
     * Must be assigned before showEditor, reset, updateView or any find method is called; each of
     * them iterates it.
     */
    public ArrayList<AbstractInputField> items;
    public View container;

    public FieldGroup(FormField extFormDesc) {
        super(extFormDesc);
    }

    @Override
    public void showEditor(final InputFormEditorActivity act, PropertyViewFactory p) {
        for (AbstractInputField item : items) 
            item.showEditor(act, p);
    }

    @Override
    public void reset() {
        for (AbstractInputField item : items) 
            item.reset();
    }

    @Override
    public void setActive(boolean active) {
        // Inactive groups are hidden with GONE, so they take no layout space, rather than
        // disabled.
        container.setVisibility(active ? View.VISIBLE : View.GONE);
    }

    @Override
    public void updateView(final InputFormEditorActivity act, final PropertyViewFactory p) {
        for (AbstractInputField item : items) 
            item.updateView(act, p);
    }

    
    /**
     * Finds all widgets having the given row index.
     * @param row - the row index to search
     * @return the list of found widgets
     */
    public ArrayList<AbstractInputField> findByRow(int row) {
        
        ArrayList<AbstractInputField> result = new ArrayList<AbstractInputField>();
        
        for(AbstractInputField item: items) {
            
            if (item instanceof FieldGroup) {
                // A nested group whose own row matches is added as a whole and its children are
                // not searched; otherwise its children are searched.
                if (item.descriptor.row == row)
                    result.add(item);
                else
                    result.addAll(((FieldGroup)item).findByRow(row));
            } else if (item.descriptor.row == row)                
                result.add(item);
        }
        
        return result;
    }
    
    /**
     * Finds all widgets having the given column index.
     * @param column - the column index to search
     * @return the list of found widgets
     */
    public ArrayList<AbstractInputField> findByColumn(int column) {
        
        ArrayList<AbstractInputField> result = new ArrayList<AbstractInputField>();
        
        for(AbstractInputField item: items) {
            
            if (item instanceof FieldGroup) {
                // Columns are matched against descriptor.section, not descriptor.column.
                if (item.descriptor.section == column)
                    result.add(item);
                else
                    result.addAll(((FieldGroup)item).findByColumn(column));
            } else if (item.descriptor.section == column)                
                result.add(item);
        }
        
        return result;
    }
    
    
    /**
     * Finds the first element representing a field property with the given type
     * @param key - the type we are searching for
     * @return the the element which wraps the field property
     */
    public PropertyFieldHolder findView(FieldKey key) {
        
        PropertyFieldHolder result = null;
        
        // Only direct items are checked, not nested groups. The item with that key must be a
        // PropertyFieldHolder, since it is cast.
        for (int i = 0; i < items.size() && result == null; ++i) {
            if (items.get(i).descriptor.property == key) {
                result = (PropertyFieldHolder)items.get(i);
            }
        }
        
        return result;
    }
}
