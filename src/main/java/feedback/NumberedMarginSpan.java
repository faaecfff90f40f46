/*
 * A paragraph span that reserves a fixed margin width and, on each paragraph's first line only,
 * draws the label number and a dot in that space.
 */
package feedback;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;

import java.util.Locale;

public final class NumberedMarginSpan implements LeadingMarginSpan {

    public NumberedMarginSpan(int margin, int label) {
        this.margin = margin;
        this.label = label;
    }

    @Override
    public final void drawLeadingMargin(Canvas canvas, Paint paint, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout layout) {

        if (first) {
            Paint.Style style = paint.getStyle();
            // The fill style is set only for the label, and the caller's style is restored
            // afterwards because the paint is shared with the rest of the text.
            paint.setStyle(Paint.Style.FILL);
            Locale locale = Locale.US;
            // The label is drawn at x 0, not at the given x, on a baseline raised from the line
            // bottom by the paint's descent, so label 3 prints "3." on the first line.
            canvas.drawText(this.label + ".", 0.0f, bottom - paint.descent(), paint);
            paint.setStyle(style);
        }
    }

    @Override
    public final int getLeadingMargin(boolean first) {
        return this.margin;
    }

    public final int margin;
    public final int label;
}
