/*
 * List adapter for the permission window. It inflates one row layout per item and records each row
 * view by position in a growable cache.
 */
package app.permission;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.milerio.android.bluescanner.office.R;
import com.milerio.android.permission.AskPermissionsActivity;

import java.util.ArrayList;
import java.util.List;

public final class PermissionListAdapter extends ArrayAdapter {

  public final List items;
  public final LayoutInflater inflater;
  public final ArrayList viewCache;
  public final int layoutResId;


  public PermissionListAdapter(final AskPermissionsActivity activity, final AskPermissionsActivity context,
      final List items) {
    // The same row layout is passed to the superclass and kept in layoutResId for inflation in
    // getView.
    super(context, R.layout.commons_ask_permission_window_list_item, items);
    /* Layout of one list row. */
    this.layoutResId = R.layout.commons_ask_permission_window_list_item;
    this.items = items;
    this.viewCache = new ArrayList();
    this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }


  /*
   * (non-Javadoc)
   * 
   * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
   */
  @Override
  public View getView(final int position, final View convertView, final ViewGroup parent) {
    View rowView = convertView;
    if (rowView == null) {
      // The row is inflated without a parent, so it is not attached to the list here.
      rowView = inflater.inflate(layoutResId, null);
    }
    // The cache is padded with nulls so set never goes out of bounds. For example, an empty cache
    // at position 3 gets four nulls, and then index 3 is replaced by the row view.
    viewCache.ensureCapacity(position + 1);
    while (viewCache.size() < position + 1) {
      viewCache.add(null);
    }
    viewCache.set(position, rowView);
    final TextView details = (TextView) rowView.findViewById(R.id.commons_permissions_textView_details);
    final Object item = items.get(position);
    /* The list items have no row type that can be shown, so binding always fails. */
    throw new ClassCastException();
  }
}
