package com.milerio.android.mlkitocrscanner.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.milerio.android.bluescanner.office.R;
import app.logging.LoggerProvider;

import crash.CrashReporter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import markers.Marker;
import ocr.RecognizedText.TextBlock;
import ocr.RecognizedText.TextElement;
import ocr.RecognizedText.TextLine;
import selection.SelectedBlocks;
import selection.SelectionViewState;

/**
 * Shows the bitmap letterboxed and rotated, with a box around each OCR element. Dragging adds or
 * removes elements from the selection; a short tap toggles them. All state lives in a weakly held
 * SelectionViewState, and every entry point does nothing while that state is missing.
 */
public class SelectionView extends View implements View.OnTouchListener {

    public static final logging.Logger logger = LoggerProvider.getLogger("mkocrs:ScannerActivity");

    public final Paint addPaint;
    public final Paint elementPaint;
    public final Paint removePaint;
    public final Paint backgroundPaint;
    public final Paint selectedPaint;

    // touch-related stuff
    public final float touchSlop;

    /**
     * Set only on ACTION_DOWN and read on MOVE, so a DOWN must come first.
     */
    public Point pressPoint;  // point where the click/drag started

    public int selectionMode;              // current selection mode (0: additive, 1: remove, 2: single tap)
    public Rect selectionRect;             // coordinates of the current selection rectangle

    /**
     * Elements hit during the current gesture. This is rebuilt on each DOWN/MOVE and cleared after
     * UP; the committed selection is state.selectedBlocks.
     */
    public final SelectedBlocks selectedBlocks;  // elements hit by the current selection rectangle

    /**
     * The view does not keep the state alive. It starts empty, so nothing is drawn or selected
     * until a state is set here.
     */
    public WeakReference<SelectionViewState> stateRef;

    public SelectionView(Context context, AttributeSet attibuteSet) {
        super(context, attibuteSet);

        // One millimetre in pixels. Taps are distinguished using twice this value.
        this.touchSlop = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 1.0f, getResources().getDisplayMetrics());
        this.selectionMode = 0;

        this.selectedBlocks = new SelectedBlocks();

        //create and configure the paint for the box around selected elements
        this.selectedPaint = new Paint();
        this.selectedPaint.setColor(getResources().getColor(R.color.mlkitocr_colorElementSelected));
        this.selectedPaint.setStyle(Paint.Style.STROKE);
        this.selectedPaint.setStrokeWidth(3.0f);

        // create and configure the paint for the box around unselected elements
        this.elementPaint = new Paint();
        this.elementPaint.setColor(getResources().getColor(R.color.mlkitocr_colorElement));
        this.elementPaint.setStyle(Paint.Style.STROKE);
        this.elementPaint.setStrokeWidth(2.0f);

        // create and configure the "background paint" (black rect which fills in that area that is not covered by the bitmap if aspect ratios are not identical.
        this.backgroundPaint = new Paint();
        this.backgroundPaint.setColor(Color.BLACK);

        // create and configure the paint with which a selection rectangle (box) gets drawn.
        this.addPaint = new Paint();
        this.addPaint.setColor(getResources().getColor(R.color.mlkitocr_colorSelectBoxAdd));
        this.addPaint.setStyle(Paint.Style.STROKE);
        this.addPaint.setStrokeWidth(4.0f);

        this.removePaint = new Paint();
        this.removePaint.setColor(getResources().getColor(R.color.mlkitocr_colorSelectBoxRemove));
        this.removePaint.setStyle(Paint.Style.STROKE);
        this.removePaint.setStrokeWidth(4.0f);

        this.stateRef = new WeakReference<>(null);
        setOnTouchListener(this);
    }

    public final void setBitmap(Bitmap bitmap) {
        SelectionViewState state = getSelectionViewState();
        if (state == null) {
            logger.warn("Tried to set coreBitmap while selectionViewState=null");
            return;
        }

        state.bitmap = bitmap;

        if (bitmap == null) {
            return;
        }

        state.bitmapRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        int width = getWidth();
        int height = getHeight();
        int rotation = state.rotation;
        // At 90 and 270 degrees the bitmap is drawn on a rotated canvas, so it is fitted against
        // the swapped view size. Uses the current view size, so this must run after layout.
        if (rotation == 90 || rotation == 270) {
            width = getHeight();
            height = getWidth();
        }

        float scaleWidth = (float) bitmap.getWidth() / width;
        float scaleHeight = (float) bitmap.getHeight() / height;

        // The larger ratio fits the whole bitmap, and the other axis is centred with black bars.
        // For a 2000x1000 bitmap in a 1000x1000 view: scale 2, offset round(500 - 1000*0.5/2) =
        // 250, displayRect (0, 250, 1000, 750).
        if (scaleWidth > scaleHeight) {
            state.scale = scaleWidth;
            int offset = Math.round(height * 0.5f - bitmap.getHeight() * 0.5f / scaleWidth);
            state.displayRect = new Rect(0, offset, width, height - offset);
        } else {
            state.scale = scaleHeight;
            int offset = Math.round(width * 0.5f - bitmap.getWidth() * 0.5f / scaleHeight);
            state.displayRect = new Rect(offset, 0, width - offset, height);
        }

        invalidate();
    }

    public final void setTextBlocks(List<TextBlock> textBlocks, List<TextElement> selectedTextElements, List<Marker> markers) {
        SelectionViewState selectionViewState = getSelectionViewState();
        if (selectionViewState == null) {
            logger.warn("Tried to set textBlocks while selectionViewState=null");
            return;
        }

        // A null list is replaced by an empty one, so drawing and hit testing can always iterate.
        if (textBlocks == null) {
            selectionViewState.textBlocks = new ArrayList<>();
        } else {
            selectionViewState.textBlocks = textBlocks;
        }

        // A null argument clears the existing selection and markers in place instead of replacing
        // the objects.
        if (selectedTextElements != null) {
            selectionViewState.selectedBlocks = new SelectedBlocks(selectedTextElements);
        } else {
            selectionViewState.selectedBlocks.blocks.clear();
        }

        if (markers != null) {
            selectionViewState.markers = markers;
        } else {
            selectionViewState.markers.clear();
        }

        invalidate();
    }

    /**
     * Maps view touch coordinates into the unrotated frame that displayRect uses. Returns null
     * with no state or for any rotation other than 0, 90, 180 or 270. At 90 degrees in a view 1080
     * wide, (100, 300) maps to (300, 980).
     */
    public final Point getCanvasCoordinates2(float x, float y) {
        SelectionViewState state = getSelectionViewState();
        if (state == null) {
            logger.warn("getCanvasCoordinates() while selectionViewState=null");
            return null;
        }

        int rotation = state.rotation;

        if (rotation == 0) {
            return new Point((int) x, (int) y);
        }

        float x_rot = x;
        float y_rot = y;

        if (rotation == 90) {
            x_rot = y;
            y_rot = getWidth() - x;
        } else if (rotation == 270) {
            x_rot = getHeight() - y;
            y_rot = x;
        } else if (rotation == 180) {
            x_rot = getWidth() - x;
            y_rot = getHeight() - y;
        } else {
            return null;
        }

        return new Point((int) x_rot, (int) y_rot);
    }

    @Override
    @SuppressLint("CanvasSize")
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //fill background with black...
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), backgroundPaint);

        SelectionViewState state = getSelectionViewState();
        if (state == null || state.bitmap == null) {
            return;
        }

        // Every rotation below is undone at the end, even if drawing throws, because the exception
        // is caught first.
        int saveCanvas = canvas.save(); // save the state so original transformations can be restored later

        // rotate if necessary
        int rotation = state.rotation;           // rotation angle (integer 0 - 360) in degrees

        if (rotation == 90) {
            canvas.rotate(90, 0, 0);  // rotate around left-upper corner of the screen
            // canvas.rotate() will always rotate around top-left but since our drawing immediately follows rotation it is easy to get back into the frame.
            // we translate the canvas down (using the height of the already rotated canvas) so the image is drawn on the visible canvas area once it follows next.
            canvas.translate(0.0f, -canvas.getWidth());
        } else if (rotation == 270) {
            canvas.rotate(90, 0, 0);                // canvas.rotate() will always rotate the drawing somewhere outside the canvas area so we need to
            canvas.translate(0.0f, -canvas.getWidth());      // translate it again (as in rotate = 90)

            // Flip both axes around the center, which turns the 90 degree rotation into a 270 degree rotation...
            canvas.scale(-1.0f, -1.0f, canvas.getHeight() / 2.0f, canvas.getWidth() / 2.0f);
        } else if (rotation == 180) {
            canvas.rotate(180, canvas.getWidth() / 2.0f, canvas.getHeight() / 2.0f);
        }

        try {
            // draw image (background)
            canvas.drawBitmap(state.bitmap, state.bitmapRect, state.displayRect, null);

            // Boxes are drawn on the already transformed canvas. Bitmap-pixel bounding boxes
            // therefore need only the scale and the displayRect offset.
            for (TextBlock block : state.textBlocks) {
                // paint a box for each recognized text element using the current paint...
                for (TextLine textLine : block.getLines()) {
                    for (TextElement textElement : textLine.getElements()) {
                        Rect rect = textElement.boundingBox;

                        // calculate x,y coordinates for the box. Coordinates are given in display pixels for the unscaled (!) bitmap.
                        int left = (rect == null ? 0 : rect.left);
                        int right = (rect == null ? 0 : rect.right);
                        int top = (rect == null ? 0 : rect.top);
                        int bottom = (rect == null ? 0 : rect.bottom);

                        //check if we need to reduce the horizontal dimension of the box due to parts of it exceeding the display bitmap on the right side
                        float paintingRight = state.displayRect.left + right / state.scale;
                        // Only the right edge is clamped. With left 0, right 1000 and scale 2, a
                        // box ending at 2100 would reach 1050 and is cut to 1000.
                        if (!(paintingRight <= state.displayRect.right)) {
                            paintingRight = state.displayRect.right;
                        }

                        // two cases: element is already selected, or is hit by the selection rectangle currently being dragged
                        boolean isSelectedByBox = state.selectedBlocks.contains(textElement);
                        boolean isSelectedByTap = selectedBlocks.contains(textElement);
                        boolean isSubtracting = selectionMode == 1;

                        // do not draw a selection for this element if it was deselected by dragging a selection rectangle
                        boolean isSelected = isSelectedByBox && (!isSelectedByTap || !isSubtracting) || isSelectedByTap && !isSubtracting;
                        float paintingLeft = state.displayRect.left + left / state.scale;
                        float paintingTop = state.displayRect.top + top / state.scale;
                        float paintingBottom = state.displayRect.top + bottom / state.scale;

                        canvas.drawRect(paintingLeft, paintingTop, paintingRight, paintingBottom, (isSelected ? selectedPaint : elementPaint));
                    }
                }
            }

            // hitRect is built in canvas coordinates via getCanvasCoordinates2, so on the rotated
            // canvas it lines up with the finger.
            if (this.selectionRect != null) {
                canvas.drawRect(selectionRect, selectionMode == 1 ? removePaint : addPaint);
            }
        } catch (RuntimeException e) {
            // Report drawing failures instead of crashing.
            CrashReporter.getInstance().report(e);
        }

        // restore canvas state
        canvas.restoreToCount(saveCanvas);
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        SelectionViewState selectionViewState = getSelectionViewState();

        // Make sure that we got something to work with.
        if (selectionViewState == null) {
            logger.warn("onTouch() while selectionViewState=null");
            return false;
        }

        // DOWN/MOVE: determine the elements under the current selection rectangle.
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            float touchX = event.getX();
            float touchY = event.getY();

            //check if this was click and the user was attempting a selection rectangle, or a single finger click to select an element
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                //remember that there was a DOWN event and the coordinates of that event
                pressPoint = new Point((int) touchX, (int) touchY);
            }

            // Current MOVE/DOWN may be related to a complex interaction, providing valid/empty selection box.
            // Our hit region is the rectangle built based on DOWN/MOVE interaction and adjusted for current rotation.
            Rect hitRect = null;

            if (getSelectionViewState() == null) {
                logger.warn("buildHitbox() while selectionViewState=null");
            } else {
                Point p1 = getCanvasCoordinates2(pressPoint.x, pressPoint.y);
                Point p2 = getCanvasCoordinates2(touchX, touchY);
                // For an unsupported rotation both points are null. The rectangle is cleared and
                // the event is not consumed.
                if (p1 != null && p2 != null) {
                    // get x,y coordinates where the user pressed the finger (DOWN) and where he currently touches the display (MOVE)
                    int x1 = p1.x;
                    int y1 = p1.y;
                    int x2 = p2.x;
                    int y2 = p2.y;

                    // dragging towards the upper-left corner removes elements, any other direction adds them
                    boolean dragRight = x1 > x2 && y1 > y2;  //dragging to the UPPER-LEFT corner
                    selectionMode = dragRight ? 1 : 0;

                    // calculate the distance between the DOWN point and the current MOVE point.
                    // this defines whether a selection rectangle is being pulled or a single point has been tapped.
                    double distance = Math.sqrt(Math.pow((x2 - x1), 2) + Math.pow((y2 - y1), 2));

                    // distance between both coordinates < touchSlop? -> single tap
                    if (distance < 2 * touchSlop) {
                        selectionMode = 2;
                    }

                    // normalize the rectangle so that the first corner is the upper-left one
                    if (x1 > x2) {
                        x2 = x1;
                        x1 = p2.x;
                    }

                    if (y1 > y2) {
                        y2 = y1;
                        y1 = p2.y;
                    }

                    // create the rectangle
                    hitRect = new Rect(x1, y1, x2, y2);
                } else {
                    logger.warn("getCanvasCoordinates returned null");
                }
            }

            // Assigned even when null, so a stale rectangle is not drawn.
            selectionRect = hitRect;

            if (hitRect == null) {
                return false;
            }

            // Clear selection cache.
            selectedBlocks.blocks.clear();

            for (TextBlock block : selectionViewState.textBlocks) {
                // Now check all text elements for touches...
                for (TextLine textLine : block.getLines()) {
                    for (TextElement textElement : textLine.getElements()) {
                        Rect rect = textElement.boundingBox;

                        // calculate x,y coordinates for the box. Coordinates are given in display pixels for the unscaled (!) bitmap.
                        int left = (rect == null ? 0 : rect.left);
                        int right = (rect == null ? 0 : rect.right);
                        int top = (rect == null ? 0 : rect.top);
                        int bottom = (rect == null ? 0 : rect.bottom);
                        // Same mapping as onDraw, but rounded and without clamping the right edge.
                        // The test below counts touching edges as a hit.
                        left = Math.round(selectionViewState.displayRect.left + left / selectionViewState.scale);
                        top = Math.round(selectionViewState.displayRect.top + top / selectionViewState.scale);
                        right = Math.round(selectionViewState.displayRect.left + right / selectionViewState.scale);
                        bottom = Math.round(selectionViewState.displayRect.top + bottom / selectionViewState.scale);

                        // create the rectangle of the current element for scaled coordinates
                        Rect elementRect = new Rect(left, top, right, bottom);

                        // check if the element's rectangle hits the current selection rectangle
                        if (hitRect.left <= elementRect.right && hitRect.right >= elementRect.left && hitRect.top <= elementRect.bottom && hitRect.bottom >= elementRect.top) {
                            // yes. Add the element that lies hit by the current selection rectangle.
                            selectedBlocks.add(textElement);
                        }
                    }
                }
            }

            // Cause a redraw of the displayed image.
            invalidate();
            return true;
        }

        // UP: apply the elements hit by the selection rectangle to the selection according to the selection mode.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // An element appears once per list in the map values. Mode 0 checks contains, so it is
            // added at most once.
            List<TextElement> hitElements = new ArrayList<>();
            for (List<TextElement> elements : selectedBlocks.blocks.values()) {
                hitElements.addAll(elements);
            }

            for (TextElement textElement : hitElements) {
                // Each hit element is handled independently, so a tap covering several overlapping
                // boxes toggles all of them.
                if (selectionMode == 0) {
                    if (!selectionViewState.selectedBlocks.contains(textElement)) {
                        selectionViewState.selectedBlocks.add(textElement);
                    }
                } else if (selectionMode == 1) {
                    selectionViewState.selectedBlocks.remove(textElement);
                } else if (selectionMode == 2) {
                    // single tap toggles the selection
                    if (!selectionViewState.selectedBlocks.contains(textElement)) {
                        selectionViewState.selectedBlocks.add(textElement);
                    } else {
                        selectionViewState.selectedBlocks.remove(textElement);
                    }
                }
            }

            // Cleared after committing, so the next draw shows only the committed selection.
            selectedBlocks.blocks.clear();
            invalidate();
            selectionRect = null;
            return true;
        }

        // CANCEL: drop the elements hit by the current gesture without changing the selection.
        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            selectedBlocks.blocks.clear();
            selectionRect = null;
            invalidate();
            return true;
        }

        // Other touch events need no processing.
        return false;
    }

    /**
     * Null until a state is set or after it has been collected.
     */
    public final SelectionViewState getSelectionViewState() {
        return stateRef.get();
    }
}
