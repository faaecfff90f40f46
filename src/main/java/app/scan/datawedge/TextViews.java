package app.scan.datawedge;

import android.widget.TextView;

import app.util.HtmlFormatter;

/**
 * Text view helpers.
 */
public final class TextViews {

    private TextViews() {
    }

    /** Shows the HTML text; a null view is left alone. */
    public static void setText(TextView view, String html) {
        if (view != null) {
            view.setText(html == null ? "" : HtmlFormatter.format(html));
        }
    }
}
