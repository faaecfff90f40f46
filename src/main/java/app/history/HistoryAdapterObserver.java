package app.history;

import androidx.recyclerview.widget.t0_2;

/**
 * An observer that updates the selection state whenever the underlying data changes.
 */
public final class HistoryAdapterObserver extends t0_2 {

    /** The flash mode callable */
    public final FlashModeCallable selector;

    /** Default constructor
     * @param selection
     *            The flash mode callable selection
     */
    public HistoryAdapterObserver(FlashModeCallable selection) {
        super();
        // Must not be null, because every callback below dereferences it.
        this.selector = selection;
    }

    @Override
    public final void a() {
        // Each of these overrides recomputes the selection state in full; positionStart and
        // itemCount are ignored.
        this.selector.updateState();
    }

    @Override
    public final void d(int positionStart, int itemCount) {
        this.selector.updateState();
    }

    @Override
    public final void e(int positionStart, int itemCount) {
        this.selector.updateState();
    }

    @Override
    public final void f(int positionStart, int itemCount) {
        this.selector.updateState();
    }

}
