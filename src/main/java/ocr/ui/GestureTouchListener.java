/*
 * Passes each touch event first to a GestureDetector driving a TapListener and then to a
 * ScaleGestureDetector driving a PinchZoomListener, and always reports the event as consumed. Both
 * listeners receive this object, so they can reach callback and flags.
 */
package ocr.ui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import app.listeners.PinchZoomListener;
import app.listeners.TapListener;

public final class GestureTouchListener implements View.OnTouchListener {
    public final int flags;

    public final ScaleGestureDetector scaleDetector;
    public final GestureDetector gestureDetector;
    public final KeyEvent.Callback callback;

    public GestureTouchListener(KeyEvent.Callback callback, Context context, int flags) {
        this.flags = flags;
        this.callback = callback;
        this.scaleDetector = new ScaleGestureDetector(context, new PinchZoomListener(this));
        this.gestureDetector = new GestureDetector(context, new TapListener(this));
    }

    public final boolean handleTouch(View v, MotionEvent event) {
        ScaleGestureDetector scaleGestureDetector = this.scaleDetector;
        scaleGestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        this.gestureDetector.onTouchEvent(event);
        handleTouch(v, event);
        // Returning true even for events neither detector uses keeps the view receiving the rest
        // of the gesture after the first down event.
        return true;
    }
}
