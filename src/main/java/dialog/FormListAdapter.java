/*
 * Builds each row through ArrayAdapter, with the item's text put in android.R.id.text1, and each
 * time a row is shown it applies the builder's checked flag for that row to the list view.
 */
package dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The rows of a multi-choice dialog list: each row shown is checked as the builder's flags say.
 */
public final class FormListAdapter extends ArrayAdapter<CharSequence> {
    public final DialogParams params;
    public final ListView listView;

    public FormListAdapter(DialogParams params, Context context, int layout, CharSequence[] items, ListView listView) {
        super(context, layout, android.R.id.text1, items);
        this.params = params;
        this.listView = listView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        boolean[] checkedItems = params.checkedItems;
        // checkedItems is indexed by position, so it needs an entry for every item. Only true
        // flags are applied; a false flag never unchecks a row.
        if (checkedItems != null && checkedItems[position]) {
            listView.setItemChecked(position, true);
        }
        return view;
    }
}
