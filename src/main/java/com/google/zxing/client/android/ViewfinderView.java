package com.google.zxing.client.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.milerio.android.bluescanner.office.R;

import camera.CameraManager;

/**
 * Drawn over the camera preview of the ZXing capture screen: darkens all but the decoded part of
 * the frame and marks its middle with a red line; after a decode it shows the decoded image.
 */
public final class ViewfinderView extends View {

    public CameraManager cameraManager;
    public Bitmap resultBitmap;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final int maskColor;
    public final int laserColor;

    public ViewfinderView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        maskColor = ContextCompat.getColor(context, R.color.zxing_viewfinder_mask);
        laserColor = ContextCompat.getColor(context, R.color.zxing_viewfinder_laser);
    }

    public final void setCameraManager(final CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    /** Drops the result image and shows the live viewfinder again. */
    public final void drawViewfinder() {
        final Bitmap old = resultBitmap;
        resultBitmap = null;
        if (old != null) {
            old.recycle();
        }
        invalidate();
    }

    @Override
    public void onDraw(final Canvas canvas) {
        final int width = getWidth();
        final int height = getHeight();
        // the middle 5/8 of the view, as the camera manager decodes the middle 5/8 of the frame
        final Rect frame = new Rect(width * 3 / 16, height * 3 / 16, width * 13 / 16, height * 13 / 16);
        paint.setColor(maskColor);
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);
        if (resultBitmap != null) {
            canvas.drawBitmap(resultBitmap, null, frame, null);
        } else {
            paint.setColor(laserColor);
            final int middle = frame.height() / 2 + frame.top;
            canvas.drawRect(frame.left + 2, middle - 1, frame.right - 1, middle + 2, paint);
        }
    }
}
