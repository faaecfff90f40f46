package app.history;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milerio.android.bluescanner.office.R;

import table.TableItemHolder;

/**
 * The holder for cell items
 */
public final class CellHolder extends TableItemHolder {

    /** Linear layout container for cells */
    public final LinearLayout container;

    /** The data text view */
    public final TextView dataText;

    /**
     * Default class constructor.
     *
     * @param contentView
     *            The host content view
     */
    public CellHolder(View contentView) {
        // Child views are looked up once per holder. A missing id gives null, and a container of
        // another type makes the cast throw.
        super(contentView);
        // get references for all child views
        this.container = (LinearLayout) contentView.findViewById(R.id.cell_container);
        this.dataText = (TextView) contentView.findViewById(R.id.cell_data);
    }
}
