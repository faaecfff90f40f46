package app.history;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milerio.android.bluescanner.office.R;

import table.TableItemHolder;

/**
 * The holder for column header items
 */
public final class ColumnHeaderHolder extends TableItemHolder {

    /** Relative layout container for header cells */
    public final RelativeLayout container;

    /** The header content text view */
    public final TextView headerText;

    /**
     * Default class constructor.
     * 
     * @param contentView
     *            The host content view
     */
    public ColumnHeaderHolder(View contentView) {
        // Child views are looked up once per holder. A missing id gives null, and a container that
        // is not a RelativeLayout makes the cast throw.
        super(contentView);

        // get references for all child views
        this.container = (RelativeLayout) contentView.findViewById(R.id.column_header_container);
        this.headerText = (TextView) contentView.findViewById(R.id.column_header_textView);
    }
}
