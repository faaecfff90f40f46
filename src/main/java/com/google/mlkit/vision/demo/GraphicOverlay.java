package com.google.mlkit.vision.demo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The view over the camera preview of the CameraX scanners: draws its graphics in view
 * coordinates, scaling image coordinates so that the image fills the view (centre crop, as the
 * preview shows it) and mirroring them for the front camera.
 */
public class GraphicOverlay extends View {

    public final Object lock = new Object();
    public final List<OverlayGraphic> graphics = new ArrayList<>();
    /** Image to view coordinates. */
    public final Matrix transformationMatrix = new Matrix();

    public int imageWidth;
    public int imageHeight;
    public float scaleFactor = 1.0F;
    public float horizontalOffset;
    public float verticalOffset;
    public boolean isImageFlipped;
    public boolean needUpdateTransformation = true;

    public GraphicOverlay(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                needUpdateTransformation = true);
    }

    /** A graphic drawn by the overlay. */
    public abstract static class OverlayGraphic {

        public final GraphicOverlay graphicOverlay;

        public OverlayGraphic(final GraphicOverlay overlay) {
            this.graphicOverlay = overlay;
        }

        public abstract void draw(Canvas canvas);

        public final float scale(final float imagePixels) {
            return imagePixels * graphicOverlay.scaleFactor;
        }

        /** An image x coordinate in the view, mirrored for a flipped image. */
        public final float translateX(final float x) {
            if (graphicOverlay.isImageFlipped) {
                return graphicOverlay.getWidth() - (scale(x) - graphicOverlay.horizontalOffset);
            }
            return scale(x) - graphicOverlay.horizontalOffset;
        }

        public final float translateY(final float y) {
            return scale(y) - graphicOverlay.verticalOffset;
        }

        public final void postInvalidate() {
            graphicOverlay.postInvalidate();
        }
    }

    /** Removes all graphics. */
    public void clear() {
        synchronized (lock) {
            graphics.clear();
        }
        postInvalidate();
    }

    public final void add(final OverlayGraphic graphic) {
        synchronized (lock) {
            graphics.add(graphic);
        }
        postInvalidate();
    }

    /**
     * Sets the size of the images that the detector sees (upright), and whether they are
     * mirrored.
     */
    public void setImageSourceInfo(final int imageWidth, final int imageHeight, final boolean isFlipped) {
        synchronized (lock) {
            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;
            this.isImageFlipped = isFlipped;
            needUpdateTransformation = true;
        }
        postInvalidate();
    }

    public final void updateTransformationIfNeeded() {
        if (!needUpdateTransformation || imageWidth <= 0 || imageHeight <= 0 || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        final float viewAspectRatio = (float) getWidth() / getHeight();
        final float imageAspectRatio = (float) imageWidth / imageHeight;
        horizontalOffset = 0;
        verticalOffset = 0;
        if (viewAspectRatio > imageAspectRatio) {
            // the image is cut at top and bottom
            scaleFactor = (float) getWidth() / imageWidth;
            verticalOffset = ((float) getWidth() / imageAspectRatio - getHeight()) / 2;
        } else {
            // the image is cut at left and right
            scaleFactor = (float) getHeight() / imageHeight;
            horizontalOffset = ((float) getHeight() * imageAspectRatio - getWidth()) / 2;
        }
        transformationMatrix.reset();
        transformationMatrix.setScale(scaleFactor, scaleFactor);
        transformationMatrix.postTranslate(-horizontalOffset, -verticalOffset);
        if (isImageFlipped) {
            transformationMatrix.postScale(-1F, 1F, getWidth() / 2F, getHeight() / 2F);
        }
        needUpdateTransformation = false;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        synchronized (lock) {
            updateTransformationIfNeeded();
            for (final OverlayGraphic graphic : graphics) {
                graphic.draw(canvas);
            }
        }
    }
}
