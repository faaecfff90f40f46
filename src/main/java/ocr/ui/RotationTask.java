/*
 * Sets the rotation of one of three holder buttons to a fixed angle. Mode 0 picks
 * scriptModelButton, mode 1 selectAllButton, and any other value confirmButton. Each button is
 * cast to ImageButton, so those holder fields must hold ImageButton views.
 */
package ocr.ui;

import android.widget.ImageButton;

import holder.FieldItemHolder;

public final class RotationTask implements Runnable {
    public final int mode;

    public RotationTask(FieldItemHolder fieldItemHolder, int degrees, int mode) {
        this.mode = mode;
        this.host = fieldItemHolder;
        this.degrees = degrees;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                FieldItemHolder fieldItemHolder = this.host;
                ImageButton imageButton = (ImageButton) fieldItemHolder.scriptModelButton;
                // setRotation takes degrees about the view's pivot, which is its centre by
                // default, and the int is widened to float.
                imageButton.setRotation(this.degrees);
                return;
            case 1:
                FieldItemHolder fieldItemHolder2 = this.host;
                ImageButton imageButton2 = (ImageButton) fieldItemHolder2.selectAllButton;
                imageButton2.setRotation(this.degrees);
                return;
            default:
                FieldItemHolder fieldItemHolder3 = this.host;
                ImageButton imageButton3 = (ImageButton) fieldItemHolder3.confirmButton;
                imageButton3.setRotation(this.degrees);
                return;
        }
    }

    public final FieldItemHolder host;
    public final int degrees;
}
