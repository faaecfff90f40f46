package view;

import android.view.ViewGroup;

/**
 * The size of a view in one of its states: its measured size, the insets at its start and end, and
 * the layout parameters that hold that size.
 */
public interface TaskView {
    int getMeasuredWidth();

    int getMeasuredHeight();

    int getInsetStart();

    int getInsetEnd();

    ViewGroup.LayoutParams createLayoutParams();
}
