/*
 * Builds the Paint objects an overlay uses for box outlines, label backgrounds, label and small
 * text, and shading, with stroke and text sizes given in dp. The box and label-fill paints are
 * single shared objects that the getters recolor for a BoxState on each call. A caller should
 * therefore draw with one before asking for another state.
 */
package mlkit.camera;

import android.content.res.Resources;
import android.graphics.Paint;
import android.util.TypedValue;

import com.milerio.android.bluescanner.office.R;

public final class OverlayPaints {
    /**
     * Unit 1 is COMPLEX_UNIT_DIP, scaled by the system display metrics because these statics exist
     * before any Resources is passed in; at density 2.0 the 3 dp stroke is 6 px.
     */
    public static final float STROKE_WIDTH = TypedValue.applyDimension(1, (float)3, Resources.getSystem().getDisplayMetrics());
    public static final float LABEL_TEXT_SIZE = TypedValue.applyDimension(1, (float)16, Resources.getSystem().getDisplayMetrics());
    public static final float SMALL_TEXT_SIZE = TypedValue.applyDimension(1, (float)12, Resources.getSystem().getDisplayMetrics());
    public final Paint labelTextPaint;
    public final Paint smallTextPaint;
    public final Paint labelFillPaint;
    public final Paint boxPaint;
    public final Paint shadingPaint;
    public final Resources resources;

    public OverlayPaints(Resources resources) {
        this.resources = resources;

        this.labelTextPaint = new Paint();
        this.labelTextPaint.setColor(this.resources.getColor(android.R.color.black));
        this.labelTextPaint.setTextSize(LABEL_TEXT_SIZE);

        this.smallTextPaint = new Paint();
        this.smallTextPaint.setColor(this.resources.getColor(android.R.color.black));
        this.smallTextPaint.setTextSize(SMALL_TEXT_SIZE);

        this.labelFillPaint = new Paint();
        // White is only a start value; getLabelFillPaint sets the color on every call.
        this.labelFillPaint.setColor(this.resources.getColor(android.R.color.white));
        this.labelFillPaint.setStyle(Paint.Style.FILL);

        this.boxPaint = new Paint();
        this.boxPaint.setColor(this.resources.getColor(android.R.color.white));
        this.boxPaint.setStyle(Paint.Style.STROKE);
        this.boxPaint.setStrokeWidth(STROKE_WIDTH);

        this.shadingPaint = new Paint();
        this.shadingPaint.setColor(this.resources.getColor(R.color.mlkit_colorShading));
        this.shadingPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Returns the same instance each time, so a paint held from an earlier call changes color too.
     * A null state throws NullPointerException at the switch.
     */
    public final Paint getLabelFillPaint(BoxState boxState) {
        switch (boxState) {
            case BLACKLISTED:
                this.labelFillPaint.setColor(this.resources.getColor(R.color.mlkit_colorLabelBlacklisted));
                break;
            case SELECTED:
                this.labelFillPaint.setColor(this.resources.getColor(R.color.mlkit_colorLabelSelected));
                break;
            default:
                this.labelFillPaint.setColor(this.resources.getColor(R.color.mlkit_colorLabel));
                break;
        }
        return this.labelFillPaint;
    }

    public final Paint getBoxPaint(BoxState boxState) {
        switch (boxState) {
            case BLACKLISTED:
                this.boxPaint.setColor(this.resources.getColor(R.color.mlkit_colorBoundingBoxBlacklisted));
                break;
            case SELECTED:
                this.boxPaint.setColor(this.resources.getColor(R.color.mlkit_colorBoundingBoxSelected));
                break;
            // DEFAULT, and so any state not listed above, uses the plain bounding-box color.
            default:
                this.boxPaint.setColor(this.resources.getColor(R.color.mlkit_colorBoundingBox));
                break;
        }
        return this.boxPaint;
    }

}
