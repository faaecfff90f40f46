package barcode.overlay;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.text.TextUtils;

import com.google.mlkit.vision.demo.GraphicOverlay;
import com.milerio.android.bluescanner.office.R;
import com.milerio.android.mlkitscanner.barcodescanner.BarcodeScannerOverlay;

import app.util.BarcodeFormatMapper;

import app.scan.datawedge.LabelRenderer;

import app.scan3.ScanResultDataType;

import mlkit.camera.BoxState;

import com.google.mlkit.vision.demo.GraphicOverlay.OverlayGraphic;

import com.google.mlkit.vision.barcode.common.Barcode;

/**
 * Graphic for one tracked barcode. The processor keeps the instance across frames and updates its
 * fields from the detector thread.
 */
public final class BarcodeGraphic extends OverlayGraphic
{

    public final BarcodeScannerOverlay overlay;

    /** Bounding box of barcode in overlay space. */
    public final RectF boundingBox;

    /**
     * Replaced by the newest detection each time the same barcode is reported again, so
     * boundingBox always follows the latest position.
     */
    public Barcode barcode;

    /** Time of last report (in ms since boot). */
    public long lastSeenTime;

    /** Number of reports. */
    public int seenCount;

    /** Index after barcode filtering that this barcode has in frame. */
    public int selectedIndex;

    /** Barcode is blacklisted (Null if not yet checked). */
    public Boolean blacklisted;

    /**
     * Creates a new barcode graphic.
     *
     * @param overlay Overlay this graphic belongs to.
     * @param detectTime Barcode detected timestamp.
     * @param barcode Barcode represented by this graphics object.
     */
    public BarcodeGraphic(final GraphicOverlay overlay, final long detectTime,
            final Barcode barcode)
    {
        super(overlay);
        this.barcode = barcode;
        this.boundingBox = new RectF();
        // The overlay must be a BarcodeScannerOverlay; any other type fails this cast.
        this.overlay = (BarcodeScannerOverlay) overlay;
        this.lastSeenTime = detectTime;
        // A count of 0 marks the graphic as new. On the first counted frame the processor sets
        // selection and blacklist state instead of making it pending.
        this.seenCount = 0;
        // -1 means not selected; draw() shows the SELECTED state only for an index of 0 or more.
        this.selectedIndex = -1;
        // Null stays until the first check, so saveBarcode runs at most once per graphic.
        this.blacklisted = null;
    }

    /**
     * Reuses and returns the boundingBox field rather than a new RectF, so a caller that edits the
     * result edits the stored box. It is reset here before each draw.
     */
    public final RectF mapBoundingBox()
    {
        final Barcode mlkitBarcode = this.barcode;
        final RectF box = this.boundingBox;

        if (mlkitBarcode.getBoundingBox() != null)
        {
            box.set(mlkitBarcode.getBoundingBox());

            // Map image space to overlay view space (correct image orientation)
            box.left = this.translateX(box.left);
            // The vertical axis is only scaled and shifted, while horizontal values go through
            // translateX.
            box.top = box.top * this.graphicOverlay.scaleFactor - this.graphicOverlay.verticalOffset;
            final float right = this.translateX(box.right);
            box.right = right;
            box.bottom = box.bottom * this.graphicOverlay.scaleFactor - this.graphicOverlay.verticalOffset;
            final float left = box.left;
            // translateX can mirror the horizontal axis, so left and right may arrive swapped. For
            // example, mapped left 300 and right 100 become left 100 and right 300.
            if (left > right)
            {
                box.left = right;
                box.right = left;
            }
        }
        else
        {
            // No bounding box available
            box.setEmpty();
        }
        return box;
    }

    /**
     * Draws the barcode block annotations for position, size, and raw value on the supplied canvas.
     */
    @Override
    public final void draw(final Canvas canvas)
    {
        final BarcodeScannerOverlay overlay = this.overlay;
        final float angle = overlay.viewRotation;

        final BoxState status;
        final String label1;
        final String label2;
        final String label3;

        // Selection wins over blacklisting for the box style, but a blacklisted barcode still gets
        // the third label below.
        if (this.selectedIndex >= 0)
        {
            status = BoxState.SELECTED;
        }
        else if (this.isBlacklisted())
        {
            status = BoxState.BLACKLISTED;
        }
        else
        {
            status = BoxState.DEFAULT;
        }

        if (this.isBlacklisted())
        {
            label3 = overlay.getContext().getString(R.string.mlkit_overlay_blacklisted);
        }
        else
        {
            label3 = null;
        }

        final RectF box = this.mapBoundingBox();

        final ScanResultDataType type = BarcodeFormatMapper.fromBitmask(barcode.getFormat());
        label1 = this.barcode.getDisplayValue();
        // substring(8) needs every ScanResultDataType name to be at least 8 characters long, or it
        // throws.
        label2 = (type != null ? type.toString().substring(8) : null);

        // Draw the bounding box
        canvas.drawRect(box, overlay.paints.getBoxPaint(status));

        // Only a positive angle takes the rotated path; 0 or a negative value draws unrotated.
        if (angle > 0)
        {
            // Rotate bounding box, canvas and bubble texts
            final RectF rotBox = new RectF();
            final Matrix matrix = new Matrix();
            // The box is mapped by -angle so that, after the canvas is rotated by +angle, the
            // labels land over the box already drawn. Both rotations pivot on the canvas origin.
            matrix.setRotate(-angle);
            matrix.mapRect(rotBox, box);

            canvas.save();
            canvas.rotate(angle);

            // Draw content on the canvas
            float tHeight = LabelRenderer.drawTwoLineLabel(canvas,
                    rotBox, overlay.paints, status, label1, label2);
            if (!TextUtils.isEmpty(label3))
            {
                // The third label goes below the two text lines when they fit inside the box.
                // Otherwise the box is stretched down to the text height and the label is drawn in
                // it.
                if (tHeight < rotBox.height())
                    rotBox.top += tHeight;
                else
                    rotBox.bottom = rotBox.top + tHeight;
                LabelRenderer.drawLabel(canvas, rotBox,
                        overlay.paints, status, label3);
            }
            canvas.restore();
        }
        else
        {
            // Draw content on the canvas
            float tHeight = LabelRenderer.drawTwoLineLabel(canvas, box,
                    overlay.paints, status, label1, label2);
            if (!TextUtils.isEmpty(label3))
            {
                // This changes the shared boundingBox, which mapBoundingBox sets again before its
                // next use.
                if (tHeight < box.height())
                    box.top += tHeight;
                else
                    box.bottom = box.top + tHeight;
                LabelRenderer.drawLabel(canvas, box,
                        overlay.paints, status, label3);
            }
        }
    }

    public final Boolean isBlacklisted()
    {
        // Never returns null, even though the return type is Boolean.
        return this.blacklisted != null && this.blacklisted.booleanValue();
    }
}
