package app.prefs;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.milerio.android.bluescanner.office.R;
import com.milerio.android.preference.EditAppPreference;

import app.device.MultiComparator;
import app.device.ResourceEntry;
import app.scan.datawedge.IconLoader;

import appcache.ApplicationCache;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Adapter for selectable applications (activity-selector)
 */
public final class ApplicationListAdapter extends BaseAdapter
{
	/**
	 * Preference owning this adapter
	 */
	public final EditAppPreference preference;

	/**
	 * Special pseudo package-name used for custom-entries
	 */
	public final ResourceEntry customItem;

	/**
	 * Special pseudo package-name used for none-entries
	 */
	public final ResourceEntry noneItem;

	/**
	 * List of all known applications
	 */
	public final ApplicationCache appList;

	/**
	 * sorted abstracted array of applications
	 */
	public final ResourceEntry[] items;

	/**
	 * @param preference
	 * @param appList
	 */
	public ApplicationListAdapter(final EditAppPreference preference, final ApplicationCache appList)
	{
		super();
		this.preference = preference;

		this.customItem = new ResourceEntry(preference.getContext().getString(R.string.commons_application_manager_custom_package), R.string.commons_application_manager_custom_name, R.drawable.commons_ic_apps_custom_24dp);
		this.noneItem = new ResourceEntry(preference.getContext().getString(R.string.commons_application_manager_none_package), R.string.commons_application_manager_none_name, R.drawable.commons_ic_apps_none_24dp);

		// store application list
		this.appList = appList;

		// sort application by name
		final Context context = preference.getContext(); // store in local
		// Applications are copied out of the cache map and sorted; an empty map gives an empty
		// array and skips sorting.
		final HashMap applications = (HashMap) this.appList.applications;
		final ResourceEntry[] entries = new ResourceEntry[applications.size()];
		if (entries.length > 0)
		{
			// create array copy
			applications.values().toArray(entries);

			// sort array
			final MultiComparator comp = new MultiComparator();
			// The comparator gets the context through its argument field and must have it before
			// sorting.
			comp.argument = context;
			Arrays.sort(entries, comp);
		}

		// put into previous field
		this.items = entries;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public final int getCount()
	{
		return this.items.length + 2;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getDropDownView(int,
	 * android.view.View, android.view.ViewGroup)
	 */
	@Override
	public final View getDropDownView(final int position, final View convertView, final ViewGroup parent)
	{
		// use same layout
		return getView(position, convertView, parent);
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public final Object getItem(final int position)
	{
		// Positions 0 and 1 are the custom and none entries, and application i sits at position i
		// + 2; position 4 returns items[2].
		if (position == 0)
			return this.customItem;

		if (position == 1)
			return this.noneItem;

		return this.items[position - 2];
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public final long getItemId(final int position)
	{
		// The id is the position, so ids do not stay stable when the list changes.
		return position;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getView(int,
	 * android.view.View, android.view.ViewGroup)
	 */
	@Override
	public final View getView(final int position, final View convertView, final ViewGroup parent)
	{
		// get item
		final ResourceEntry item = (ResourceEntry) getItem(position);

		// inflate view if needed
		final View view;
		// A recycled view is reused without checking its layout; list and dropdown rows share one
		// layout.
		if (convertView != null)
		{
			view = convertView;
		}
		else
		{
			// The preference context must be an Activity, or this cast throws.
			final Activity activity = (Activity) this.preference.getContext();
			final LayoutInflater inflater = activity.getLayoutInflater();
			// The view is not attached to the parent; the parent only supplies layout parameters.
			view = inflater.inflate(R.layout.commons_application_list_item, parent, false);
		}

		// find and set icon to show
		final ImageView icon = view.findViewById(R.id.commons_application_item_image);
		// INVISIBLE rather than GONE keeps the icon's space when no drawable loads, so the text
		// does not shift.
		final Drawable drawable = IconLoader.loadDrawable(this.preference.getContext(), item.order);
		if (drawable != null)
		{
			icon.setImageDrawable(drawable);
			icon.setVisibility(View.VISIBLE);
		}
		else
		{
			icon.setVisibility(View.INVISIBLE);
		}

		// find and set text to show
		final TextView view1 = view.findViewById(R.id.commons_application_item_name);
		// The display name is a string resource, while the package name below is shown as plain
		// text.
		view1.setText(this.preference.getContext().getString(item.resId));

		// find and set package name
		final TextView view2 = view.findViewById(R.id.commons_application_item_package);
		view2.setText(item.name);

		// return the view
		return view;
	}
}
