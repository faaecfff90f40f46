/*
 * Fills the relay server page's spinner with host types read from the dispatcher's target list.
 * Both the closed view and the dropdown rows go through bind, which reuses or inflates the given
 * platform layout and writes the item's title into its text1 view. The list is read again on every
 * call, so a changed dispatcher shows on the next refresh.
 */
package app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.scan4.Dispatcher;
import dallanix.HostType;

/**
 * Spinner items of the relay server page: the host types held in the dispatcher's list, each
 * shown by its name.
 */
public final class HostAdapter extends BaseAdapter {

    public final Context context;
    /** Holds the list of host types as its target; null shows nothing. */
    public Dispatcher dispatcher;

    public HostAdapter(Context context) {
        this.context = context;
    }

    private List<?> items() {
        // With no dispatcher or no target, a new empty list makes getCount return 0, so no row is
        // drawn; a non-null target must be an ArrayList.
        return dispatcher != null && dispatcher.target != null ? (ArrayList<?>) dispatcher.target : new ArrayList<>();
    }

    @Override
    public int getCount() {
        return items().size();
    }

    @Override
    public Object getItem(int position) {
        return items().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    private View bind(int position, View convertView, ViewGroup parent, int layout) {
        // The title is looked up with context cast to Activity, so the adapter must be built with
        // an Activity.
        View view = convertView != null ? convertView
                : android.view.LayoutInflater.from(context).inflate(layout, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(((HostType) getItem(position)).getTitle((android.app.Activity) context));
        return view;
    }
}
