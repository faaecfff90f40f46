/*
 * Base for form fields that sit in a tree of FieldGroup parents, each wrapping a FormField
 * descriptor and leaving activation, reset and view work to subclasses. Its two final helpers
 * climb to the root group, collect the fields tied to this field's column number, and push state
 * into them through the form editor, refreshing the view of each field they change.
 */
package com.milerio.android.bluescanner.inputform.field;

import app.inputform.forms.PropertyViewFactory;
import com.milerio.android.bluescanner.inputform.activity.InputFormEditorActivity;

import java.util.List;

public abstract class AbstractInputField {

    public final FormField descriptor;
    /**
     * Null at the top of the tree; the helpers below follow it upward and cast whatever node they
     * reach last to FieldGroup.
     */
    public FieldGroup parent;

    public AbstractInputField(final FormField field) {
        this.descriptor = field;
    }

    public abstract void setActive(final boolean active);

    public abstract void reset();

    public abstract void updateView(
                                    final InputFormEditorActivity activity,
                                    final PropertyViewFactory view);

    public abstract void showEditor(
                                    final InputFormEditorActivity activity,
                                    final PropertyViewFactory view);

    public final void propagateEnabled(final PropertyViewFactory formView,
                                       final boolean enabled) {
        final int column = this.descriptor.column;
        // A column of 0 means the field is linked to no others, so nothing changes.
        if (column != 0) {
            // walk up to the top-level group
            AbstractInputField root = this;
            while (root.parent != null) {
                root = root.parent;
            }

            // The lookup is by row, but the number passed in is this field's column value.
            final List<AbstractInputField> rowFields = ((FieldGroup) root).findByRow(column);
            for (final AbstractInputField field : rowFields) {
                final FieldKey property = field.descriptor.property;
                // When disabling, boolean values are forced to false and redrawn before
                // deactivation, so a disabled field never stays checked; updateView receives a
                // null activity here.
                if (!enabled && property != null && property.getDataType() == ValueType.Boolean) {
                    formView.editor.setBoolean(property, Boolean.FALSE);
                    field.updateView(null, formView);
                }
                field.setActive(enabled);
            }
        }
    }

    public final void clearBooleanChildren(final PropertyViewFactory formView, final boolean checked) {
        final int column = this.descriptor.column;
        if (column != 0) {
            // walk up to the top-level group
            AbstractInputField root = this;
            while (root.parent != null) {
                root = root.parent;
            }

            final List<AbstractInputField> fields = ((FieldGroup) root).findByColumn(column);
            for (final AbstractInputField field : fields) {
                final FieldKey property = field.descriptor.property;
                if (property != null && property.getDataType() == ValueType.Boolean) {
                    // Only checking has an effect: boolean fields in the same column that are
                    // currently true are set to false and redrawn, while unchecking changes
                    // nothing.
                    if (checked && formView.editor.getBoolean(property)) {
                        formView.editor.setBoolean(property, Boolean.FALSE);
                        field.updateView(null, formView);
                    }
                }
            }
        }
    }
}
