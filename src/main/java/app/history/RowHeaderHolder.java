package app.history;

import android.view.View;
import android.widget.TextView;

import com.milerio.android.bluescanner.office.R;

import table.TableItemHolder;

/**
 * The Row Header View holder.
 */
public final class RowHeaderHolder extends TableItemHolder {

    /** The header content text view */
    public final TextView headerText;

    /**
     * Default class constructor.
     * 
     * @param contentView
     *            The host content view
     */
    public RowHeaderHolder(View contentView) {
        super(contentView);
        // Looked up once per holder; it is null if the layout lacks this id.
        this.headerText = (TextView) contentView.findViewById(R.id.row_header_textView);
    }
}
