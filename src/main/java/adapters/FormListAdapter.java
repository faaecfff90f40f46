package adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.milerio.android.bluescanner.inputform.FormSnapshot;
import com.milerio.android.bluescanner.inputform.InputForm;

import java.util.ArrayList;

import app.inputform.forms.ButtonViewHolder;
import app.inputform.forms.FormItemAdapter;
import app.inputform.forms.FormItemViewHolder;
import app.inputform.forms.ListItemFactory;
import app.inputform.forms.MenuClickListener;

/**
 * The rows of the form list: headers, forms and the "add form" button, each drawn by its
 * {@link ListItemFactory}. The edit icon of a form opens its context menu; the button requests a
 * new form.
 */
public final class FormListAdapter extends ArrayAdapter<ListItemFactory> {

    /** The activity that owns the list (an InputFormsActivity). */
    public final Object activity;
    /** The loaded forms, null until the first load is done. */
    public FormSnapshot snapshot;

    public FormListAdapter(Context context, Object activity) {
        super(context, 0, new ArrayList<>());
        this.activity = activity;
    }

    /** The form of a form row, null for the other rows. */
    public InputForm getForm(int position) {
        if (position < 0 || position >= getCount())
            return null;
        final ListItemFactory item = getItem(position);
        return item instanceof FormItemAdapter ? ((FormItemAdapter) item).editor : null;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getViewType();
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ListItemFactory item = getItem(position);
        final View view = convertView != null ? convertView : item.createView(getContext(), parent);
        item.bindView(getContext(), view);
        final Object holder = view.getTag();
        if (holder instanceof ButtonViewHolder && ((ButtonViewHolder) holder).button != null) {
            ((ButtonViewHolder) holder).button.setOnClickListener(new MenuClickListener(position, 0, this));
        } else if (holder instanceof FormItemViewHolder && ((FormItemViewHolder) holder).editIcon != null) {
            ((FormItemViewHolder) holder).editIcon.setOnClickListener(new MenuClickListener(position, 1, this));
        }
        return view;
    }
}
