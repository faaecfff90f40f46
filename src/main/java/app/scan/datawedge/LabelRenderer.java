/*
 * Draws a filled label and its text on a Canvas for one detection box, taking the box, fill and
 * text paints from OverlayPaints for the given BoxState. drawTwoLineLabel places up to two
 * centered lines across the top of the box, widens the fill when text overflows, and returns the
 * height it filled. drawLabel centers one line inside the box, with padding derived from the
 * stroke width. Both fill the rectangle before drawing text, so the text stays on top.
 */
package app.scan.datawedge;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import mlkit.camera.BoxState;
import mlkit.camera.OverlayPaints;

public abstract class LabelRenderer {
    public static float drawTwoLineLabel(Canvas canvas, RectF boxRect,
            OverlayPaints overlayPaints, BoxState boxState,
            String primaryText, String secondaryText) {
        Paint boxPaint = overlayPaints.getBoxPaint(boxState);
        Paint labelTextPaint = overlayPaints.labelTextPaint;
        Paint smallTextPaint = overlayPaints.smallTextPaint;
        Paint fillPaint = overlayPaints.getLabelFillPaint(boxState);

        float boxStrokeWidth = boxPaint.getStrokeWidth();
        // Adds one stroke width so the fill runs from half a stroke left of the box to half a
        // stroke right of it, covering the outline.
        float availableWidth = boxRect.width() + boxStrokeWidth;
        float primarySize = labelTextPaint.getTextSize();

        final float MAX_LINE_LENGTH = 30.0f;
        float primaryWidth = 0.0f;

        if (!TextUtils.isEmpty(primaryText)) {
            primaryWidth = labelTextPaint.measureText(primaryText);
            // Text is shortened only when it is both wider than the box and over 30 characters. A
            // 40-character string becomes its first 30 characters plus "..." (33 characters) and
            // is remeasured, while a 25-character string wider than the box stays whole and
            // overflows.
            if (primaryWidth > boxRect.width() && primaryText.length() > MAX_LINE_LENGTH) {
                primaryText = primaryText.substring(0, (int) MAX_LINE_LENGTH) + "...";
                primaryWidth = labelTextPaint.measureText(primaryText);
            }
        }

        float secondarySize = smallTextPaint.getTextSize();
        float secondaryWidth = 0.0f;

        if (!TextUtils.isEmpty(secondaryText)) {
            secondaryWidth = smallTextPaint.measureText(secondaryText);
            // Uses the same rule as the primary line, measured with the small text paint.
            if (secondaryWidth > boxRect.width() && secondaryText.length() > MAX_LINE_LENGTH) {
                secondaryText = secondaryText.substring(0, (int) MAX_LINE_LENGTH) + "...";
                secondaryWidth = smallTextPaint.measureText(secondaryText);
            }
        }

        // Gives the centered start within the box, which goes negative when the text is wider than
        // the box.
        float primaryStartX = (boxRect.width() - primaryWidth) / 2.0f;
        float secondaryStartX = (boxRect.width() - secondaryWidth) / 2.0f;
        float horizontalOffset = 0.0f;
        float maxTextWidth = Math.max(primaryWidth, secondaryWidth) + boxStrokeWidth * 2.0f;

        // Example: box width 100, stroke 4, primary width 130 and an empty secondary give starts
        // of -15 and 50. maxTextWidth is 138, which exceeds 104, so the fill grows to 138 and
        // shifts by -15 - 2 = -17, leaving one stroke of margin on each side of the text.
        if (maxTextWidth > availableWidth) {
            availableWidth = maxTextWidth;
            horizontalOffset = Math.min(primaryStartX, secondaryStartX) - boxStrokeWidth / 2.0f;
        }

        // The height is two strokes plus the text size of each non-empty line. With both lines
        // empty, the label is only 2 * stroke tall.
        float labelHeight = boxStrokeWidth * 2.0f;

        if (!TextUtils.isEmpty(primaryText)) {
            labelHeight += primarySize;
        }
        if (!TextUtils.isEmpty(secondaryText)) {
            labelHeight += secondarySize;
        }

        // The label hangs down from the box's top edge, starting half a stroke outside it.
        float labelLeft = boxRect.left - boxStrokeWidth / 2.0f + horizontalOffset;
        float labelTop = boxRect.top - boxStrokeWidth / 2.0f;
        float labelRight = labelLeft + availableWidth;
        float labelBottom = labelTop + labelHeight;

        canvas.drawRect(labelLeft, labelTop, labelRight, labelBottom, fillPaint);

        // Baselines step down from the box top. The secondary line sits one small text size below
        // the primary baseline, or below the box top when there is no primary line.
        float textBaselineY = boxRect.top;

        if (!TextUtils.isEmpty(primaryText)) {
            textBaselineY += primarySize;
            canvas.drawText(primaryText, boxRect.left + primaryStartX, textBaselineY, labelTextPaint);
        }

        if (!TextUtils.isEmpty(secondaryText)) {
            canvas.drawText(secondaryText, boxRect.left + secondaryStartX,
                    textBaselineY + secondarySize, smallTextPaint);
        }

        return labelHeight;
    }

    public static void drawLabel(Canvas canvas, RectF boxRect, OverlayPaints overlayPaints,
            BoxState boxState, String labelText) {
        Paint boxPaint = overlayPaints.getBoxPaint(boxState);
        Paint labelTextPaint = overlayPaints.labelTextPaint;
        Paint fillPaint = overlayPaints.getLabelFillPaint(boxState);

        // The fill paint is recolored in place to the box color before drawing.
        fillPaint.setColor(boxPaint.getColor());

        float boxStrokeWidth = boxPaint.getStrokeWidth();
        float horizontalPadding = 3.0f * boxStrokeWidth;
        float verticalPadding = 2.0f * boxStrokeWidth;

        float textSize = labelTextPaint.getTextSize();
        float textWidth = 0.0f;

        if (!TextUtils.isEmpty(labelText)) {
            textWidth = labelTextPaint.measureText(labelText);
        }

        float boxHeight = boxRect.bottom - boxRect.top;
        // Example: a 100x60 box at (0,0), stroke 2, text size 20 and text width 40 give padding of
        // 6 and 4, centers of 30 and 20, and baseline 38. The label then runs from (24,16) to
        // (76,44), around text spanning x 30 to 70.
        float baselineOffset = (boxHeight + textSize) / 2.0f - boxStrokeWidth;
        float verticalCenter = (boxHeight - textSize) / 2.0f;
        float horizontalCenter = (boxRect.width() - textWidth) / 2.0f;

        float labelLeft = boxRect.left - horizontalPadding + horizontalCenter;
        float labelTop = boxRect.top - verticalPadding + verticalCenter;
        float labelRight = boxRect.left + horizontalPadding + textWidth + horizontalCenter;
        float labelBottom = boxRect.top + verticalPadding + verticalCenter;

        // Empty text still draws a fill. With textWidth 0 and no added height, the rectangle is 2
        // * horizontalPadding wide and 2 * verticalPadding tall, centered horizontally.
        if (!TextUtils.isEmpty(labelText)) {
            labelBottom += textSize;
        }

        canvas.drawRect(labelLeft, labelTop, labelRight, labelBottom, fillPaint);

        if (!TextUtils.isEmpty(labelText)) {
            canvas.drawText(labelText, boxRect.left + horizontalCenter,
                    boxRect.top + baselineOffset, labelTextPaint);
        }
    }
}
