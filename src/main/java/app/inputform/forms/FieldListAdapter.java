package app.inputform.forms;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.milerio.android.bluescanner.inputform.FormEditor;
import com.milerio.android.bluescanner.inputform.InputForm;
import com.milerio.android.bluescanner.inputform.activity.InputFormEditorActivity;
import com.milerio.android.bluescanner.inputform.field.FieldChain;
import com.milerio.android.bluescanner.inputform.field.FieldGroup;
import com.milerio.android.bluescanner.inputform.field.FieldType;
import com.milerio.android.bluescanner.inputform.field.FormField;
import com.milerio.android.bluescanner.inputform.field.InputField;
import com.milerio.android.bluescanner.office.R;
import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for 'Input Form Editor' fields. Any editor field has an assigned
 * unique ID (long). Any views should use the unique ID to identify the
 * field no matter which position it has.
 */
public final class FieldListAdapter extends DragItemAdapter {

    public final InputFormEditorActivity activity;
    public final EditorRef callback;

    /**
     * IDs come only from this counter, which only increments, so each field keeps one ID that does
     * not change when the list is reordered by dragging.
     */
    public long nextItemId;
    /**
     * -1 means no field is selected. It matches the -1 that getUniqueItemId returns for an invalid
     * position.
     */
    public long selectedItemId;

    /** Constructor. */
    public FieldListAdapter(final InputFormEditorActivity activity, final InputForm inputForm, final EditorRef callback) {
        this.activity = activity;
        this.callback = callback;

        nextItemId = 0;
        selectedItemId = -1;
        List<PropertyViewFactory> propertyViewList = new ArrayList<>();

        // build factories
        FormEditor formEditor = inputForm.getEditor();
        // Without an editor no factories are built and the adapter starts with an empty list.
        if (formEditor != null) {
            for (InputField field : (List<InputField>) formEditor.getFields()) {
                propertyViewList.add(new PropertyViewFactory(field));
            }
        }

        mItemList = new ArrayList<>();
        for (PropertyViewFactory pair : propertyViewList) {
            // Each entry pairs a unique ID (first) with its factory (second). With three fields,
            // the IDs are 0, 1 and 2 in field order.
            mItemList.add(new Pair<>(nextItemId++, pair));
        }
    }

    /**
     * Returns the amount of fields.
     *
     * @return the item count
     */
    public final int itemCount() {
        return mItemList.size();
    }


    /**
     * Counts the fields of the given field type.
     */
    public final int countFieldsOfType(FieldType fieldType) {
        int count = 0;

        for (Pair<Long, PropertyViewFactory> entry : (List<Pair<Long, PropertyViewFactory>>) mItemList) {
            if (entry.second.editor.getType() == fieldType) count++;
        }

        return count;
    }

    /**
     * Returns an ArrayList of all fields in this Editor. The list contains only
     * the {@link InputField} implementations. The internal factories of this
     * adapter are skipped.
     *
     * @return the list of fields
     */
    public final ArrayList getFields() {
        ArrayList fields = new ArrayList<>();
        for (int position = 0; position < mItemList.size(); position++) {
            fields.add(((Pair<Long, PropertyViewFactory>) mItemList.get(position)).second.editor);
        }
        return fields;
    }

    /** Removes the field at a given position in the list. */
    @Override
    public final PropertyViewFactory removeItem(final int position) {
        Pair<Long, PropertyViewFactory> entry = (Pair<Long, PropertyViewFactory>) super.removeItem(position);

        // Passes on a null result from the superclass instead of unwrapping it.
        return (entry != null) ? entry.second : null;
    }

    /** Selects the field at the given position and deselects all other fields. */
    public final void selectPosition(final int position) {
        // A position of -1 or one past the end gives ID -1, which matches no entry, so every field
        // is deselected.
        selectedItemId = getUniqueItemId(position);
        for (Pair<Long, PropertyViewFactory> entry : (List<Pair<Long, PropertyViewFactory>>) mItemList) {
            PropertyViewFactory pair = entry.second;
            if (entry.first == selectedItemId) {
                pair.editor.edited = true;
            } else {
                pair.editor.edited = false;
            }
        }
    }

    /**
     * Forwards to the DragItemAdapter.ViewHolder overload. Every holder here comes from
     * onCreateViewHolder as a DeleteFieldHandler.
     */
    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        onBindViewHolder((DragItemAdapter.ViewHolder)holder, position);
    }

    /** {@inheritDoc} */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        InputFormEditorActivity activity = this.activity;
        View view = LayoutInflater.from(activity).inflate(R.layout.activity_inputform_editor__list_item_field, parent, false);

        // viewType is the FieldType ordinal from getItemViewType, so each holder is built for
        // exactly one field type.
        FormField[] items = FieldType.values()[viewType].getPropertyItems();
        FieldChain chain = new FieldChain(items);
        chain.done = true;
        FieldGroup group = (FieldGroup)PropertyViewFactory.createProperty(activity, view, chain);
        return new DeleteFieldHandler(view, group, this.callback);
    }

    /** Toggle the selection state for the field at the given unique ID. */
    public final void selectItemId(final long uniqueId) {
        long newId;
        int position = getPositionForItemId(uniqueId);

        if (position != -1) {
            boolean edited = ((Pair<Long, PropertyViewFactory>) mItemList.get(position)).second.editor.edited;
            // newId holds a position, not an ID, because selectPosition takes a position. A field
            // that is already being edited yields -1, so a second click collapses it.
            newId = (edited == false) ? position : -1;
        } else {
            newId = -1;
        }

        selectPosition((int)newId);
        // A full refresh is needed because the edited flag of every field may have changed.
        notifyDataSetChanged();
    }

    /**
     * Forwards to the DragItemAdapter.ViewHolder overload below.
     */
    @Override
    public final void onViewRecycled(final RecyclerView.ViewHolder holder) {
        onViewRecycled((DragItemAdapter.ViewHolder)holder);
    }

    /** {@inheritDoc} Overridden to binds runtime data to views. */
    @Override
    public final void onBindViewHolder(final DragItemAdapter.ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        final InputFormEditorActivity activity = this.activity;
        PropertyViewFactory viewFactory = ((Pair<Long, PropertyViewFactory>) mItemList.get(position)).second;

        DeleteFieldHandler handler = (DeleteFieldHandler)holder;

        final FieldGroup group = (FieldGroup)handler.typeHolder.data;
        // The holder may be recycled from another field of the same type, so earlier state is
        // cleared before binding.
        group.reset();

        FieldType fieldType = viewFactory.editor.getType();
        ImageView icon = (ImageView) handler.typeHolder.typeIcon;
        if (icon != null) {
            icon.setImageResource(fieldType.getImageResource());
        }
        TextView title = (TextView) handler.typeHolder.typeLabel;
        if (title != null) {
            title.setText(fieldType.getLocalizedName(activity).toUpperCase());
        }
        ((FieldGroup) handler.typeHolder.data).updateView(activity, viewFactory);
        ((FieldGroup) handler.typeHolder.data).showEditor(activity, viewFactory);

        ((ImageView) handler.typeHolder.deleteIcon).setOnClickListener(v -> ((DeleteFieldHandler) holder).onItemClicked(v));

        // The listener captures the unique ID rather than the position, so it still targets the
        // right field after the list is reordered.
        final long uniqueId = getUniqueItemId(position);
        View fieldIcon = handler.getFieldIcon();
        if (fieldIcon != null) {
            fieldIcon.setOnClickListener(new ExpandClickListener(this, uniqueId));
        }
    }

    /** Returns the ID for the field at a given position. */
    @Override
    public final long getUniqueItemId(int position) {
        // Position -1 and positions past the end return -1 rather than throwing.
        if (position != -1 && position < mItemList.size()) {
            return ((Pair<Long, PropertyViewFactory>) mItemList.get(position)).first;
        }

        return -1L;
    }

    /**
     * Gets the item view type. The view types corresponded to the {@link FieldType} ordinal index.
     *
     * @param position the position of the item within the adapter's data set
     *
     * @return the view type.
     */
    @Override
    public final int getItemViewType(final int position) {
        // Ordinal-based view types must stay in step with FieldType.values() in
        // onCreateViewHolder.
        return ((Pair<Long, PropertyViewFactory>) mItemList.get(position)).second.editor.getType().ordinal();
    }

    @Override
    public final void onViewRecycled(final ViewHolder holder) {
        super.onViewRecycled(holder);
        final DeleteFieldHandler handler = (DeleteFieldHandler)holder;
        ((FieldGroup)handler.typeHolder.data).reset();

        View fieldIcon = handler.getFieldIcon();
        if (fieldIcon != null) {
            // Drops the listener so a recycled view no longer refers to this adapter or to an old
            // field ID.
            fieldIcon.setOnClickListener(null);
        }
    }
}
