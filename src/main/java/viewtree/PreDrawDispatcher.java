package viewtree;

import android.view.View;
import android.view.ViewTreeObserver;

import app.history.HistoryDetailFragment;

/**
 * Pre-draw listener of kind 1: once the data text of a {@link HistoryDetailFragment} is laid
 * out, it shows the whole text or two lines, as the fragment's expanded flag says, and offers
 * the expand button only when the text is longer than that.
 */
public final class PreDrawDispatcher implements ViewTreeObserver.OnPreDrawListener {

    public static final int COLLAPSED_LINES = 2;

    public final int kind;
    public final HistoryDetailFragment fragment;

    public PreDrawDispatcher(int kind, HistoryDetailFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public boolean onPreDraw() {
        fragment.dataText.getViewTreeObserver().removeOnPreDrawListener(this);
        int lines = fragment.dataText.getLineCount();
        fragment.expandButton.setVisibility(lines > COLLAPSED_LINES ? View.VISIBLE : View.GONE);
        fragment.dataText.setMaxLines(fragment.dataExpanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
        return true;
    }
}
