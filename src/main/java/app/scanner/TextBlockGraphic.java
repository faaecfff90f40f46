/*
 * Overlay graphic that draws a box and a label for every element of a text recognition result. The
 * constructor counts the elements once. draw walks blocks, lines and elements, and sets each
 * element's box state from the view's selection context. It paints the element through the view's
 * selectionPainter. translateBox maps the element's image-space bounding box into overlay
 * coordinates before drawing.
 */
package app.scanner;

import com.google.mlkit.vision.text.Text;

import app.proto.RectBucketIndex;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import app.scan.datawedge.LabelRenderer;

import com.google.mlkit.vision.demo.GraphicOverlay.OverlayGraphic;

import com.milerio.android.mlkitocrscanner.textdetector.SelectionView;


import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import selection.SelectionContext;

import mlkit.camera.BoxState;
import mlkit.camera.OverlayPaints;

public final class TextBlockGraphic extends OverlayGraphic {
    public final Text textResult;
    public final SelectionView view;
    /**
     * Total elements over all lines of all blocks, fixed at construction.
     */
    public final int elementCount;

    public TextBlockGraphic(SelectionView view, Text document) {
        super(view);
        this.textResult = document;
        this.view = view;
        int s = 0;
        Iterator it = Collections.unmodifiableList(document.getTextBlocks()).iterator();
        while (it.hasNext()) {
            Text.TextBlock block = (Text.TextBlock) it.next();
            List<Text.Line> unmodifiableLines = (List<Text.Line>) block.getLines();
            for (Text.Line line : unmodifiableLines) {
                s += line.getElements().size();
            }
        }
        this.elementCount = s;
    }

    @Override
    public final void draw(Canvas canvas) {
        BoxState state;
        float rotation = this.view.viewRotation;
        SelectionContext selectionContext = this.view.selectionContext;

        for (Text.TextBlock block : (List<Text.TextBlock>) Collections.unmodifiableList(this.textResult.getTextBlocks())) {
            for (Text.Line line : (List<Text.Line>) block.getLines()) {
                for (Text.Element element : (List<Text.Element>) line.getElements()) {
                    RectF translatedBox = translateBox(element);
                    // With no selection context, or none attached to a graphic, every element is
                    // drawn in the default state.
                    if (selectionContext == null || selectionContext.graphic == null) {
                        state = BoxState.DEFAULT;
                    } else {
                        boolean selected = ((RectBucketIndex)selectionContext.selected).contains(element);
                        boolean pending = ((RectBucketIndex)selectionContext.pending).contains(element);
                        boolean isDeselecting = (SelectionAction)selectionContext.selectionMode == SelectionAction.DESELECT;

                        // An element is selected if it is already selected and a pending deselect
                        // gesture does not cover it. It is also selected if a pending gesture that
                        // is not a deselect covers it. Example: selected and pending under
                        // DESELECT gives DEFAULT; unselected and pending under SELECT gives
                        // SELECTED.
                        if (selected && (!pending || !isDeselecting) || pending && !isDeselecting) {
                            state = BoxState.SELECTED;
                        } else {
                            state = BoxState.DEFAULT;
                        }
                    }

                    OverlayPaints overlayPaints = this.view.selectionPainter;
                    canvas.drawRect(translatedBox, overlayPaints.getBoxPaint(state));

                    String text = element.getText();
                    // The box is rotated by -rotation into the frame of a canvas that is itself
                    // rotated by rotation, so the label is laid out in the rotated frame. save and
                    // restore keep that rotation from affecting the next element's box.
                    if (rotation > 0.0F) {
                        RectF rectF = new RectF();
                        Matrix matrix = new Matrix();
                        matrix.setRotate(-rotation);
                        matrix.mapRect(rectF, translatedBox);

                        canvas.save();
                        canvas.rotate(rotation);
                        LabelRenderer.drawTwoLineLabel(canvas, rectF, overlayPaints, state, text, null);
                        canvas.restore();
                    } else {
                        LabelRenderer.drawTwoLineLabel(canvas, translatedBox, overlayPaints, state, text, null);
                    }
                }
            }
        }
    }

    /**
     * The vertical edges are scaled by scaleFactor and shifted by verticalOffset. For example, top
     * 100 with scale 2 and offset 50 gives 150. The horizontal edges go through translateX.
     */
    public final RectF translateBox(Text.Element element) {
        RectF rectF = new RectF((Rect) element.getBoundingBox());
        rectF.left = this.translateX(rectF.left);
        rectF.top = rectF.top * this.graphicOverlay.scaleFactor - this.graphicOverlay.verticalOffset;
        rectF.right = this.translateX(rectF.right);
        rectF.bottom = rectF.bottom * this.graphicOverlay.scaleFactor - this.graphicOverlay.verticalOffset;
        // If translateX leaves left greater than right, the two are swapped so the rectangle stays
        // well-formed for drawRect and label layout.
        if (rectF.left > rectF.right) {
            float left = rectF.left;
            rectF.left = rectF.right;
            rectF.right = left;
        }
        return rectF;
    }
}
