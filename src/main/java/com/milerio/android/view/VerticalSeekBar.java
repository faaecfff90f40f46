/*
 * Shows a seek bar vertically by swapping width and height for measuring and sizing, and by
 * rotating the canvas by -90 degrees around the base drawing. Touch y positions are turned into
 * progress here, with the top of the bar mapping to the maximum. Because this touch handling
 * replaces the base class's, the listener passed to setOnSeekBarChangeListener is kept in
 * seekListener and called only from onTouchEvent.
 */
package com.milerio.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * Version of {@link android.widget.SeekBar SeekBar} that displays and works vertical.
 */
public class VerticalSeekBar extends AppCompatSeekBar {

    /**
     * Registered {@link OnSeekBarChangeListener} via {@link #setOnSeekBarChangeListener(OnSeekBarChangeListener)}.
     * In order to actually mimic {@link SeekBar SeekBar} behavior.
     */
    public OnSeekBarChangeListener seekListener = null;

    /**
     * {@inheritDoc}
     */
    public VerticalSeekBar(Context context) {
        super(context);
    }

    /**
     * {@inheritDoc}
     */
    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * {@inheritDoc}
     */
    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Passes swapped dimensions, so the base class sizes its track with the view's height as
        // the length.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    public final synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures with swapped specs, then swaps the result back so the view takes a tall box.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    public final void onDraw(Canvas canvas) {
        canvas.save();
        // Rotating by -90 and then shifting by the negative height maps the base class's
        // horizontal drawing onto the vertical area.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
        canvas.restore();
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // The swapped size change is repeated after every progress change, with old sizes of zero.
        super.onSizeChanged(getHeight(), getWidth(), 0, 0); // NOSONAR workaround
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // A disabled bar returns false, so the touch is not consumed.
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // ACTION_DOWN has no break and falls through to ACTION_MOVE, so the press position
                // already sets progress.
                if (seekListener != null) {
                    seekListener.onStartTrackingTouch(this);
                }

            case MotionEvent.ACTION_MOVE:
                int available = getHeight() - getPaddingTop() - getPaddingBottom();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // For example, with min 0, max 100, top padding 0, 200 available and y 50,
                    // progress is 100 - 25 = 75. Before API 26 getMin is not available, so the
                    // older formula assumes a minimum of 0.
                    int progress = getMax() - (int) ((getMax() - getMin()) * (event.getY() - getPaddingTop()) / available);
                    setProgress(progress);
                    super.onSizeChanged(getHeight(), getWidth(), 0, 0); // NOSONAR workaround
                    if (seekListener != null) {
                        seekListener.onProgressChanged(this, progress, true);
                    }
                } else {
                    int progress = getMax() - (int) (getMax() * (event.getY() - getPaddingTop()) / available);
                    setProgress(progress);
                    super.onSizeChanged(getHeight(), getWidth(), 0, 0); // NOSONAR workaround
                    if (seekListener != null) {
                        seekListener.onProgressChanged(this, progress, true);
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                // Stop is reported on ACTION_UP only; ACTION_CANCEL does not notify the listener.
                if (seekListener != null) {
                    seekListener.onStopTrackingTouch(this);
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                break;

            default:
                break;
        }
        // Every event on an enabled bar is consumed.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        // Does not call the base registration, so only onTouchEvent notifies the listener.
        this.seekListener = listener;
    }
}
