/*
 * Handles three scanner buttons, chosen by mode. Mode 0 opens a single-choice dialog of script
 * models with the current script checked. Mode 1 toggles selection of every recognised text
 * element. Any other value finishes the activity with a null selection. Each branch casts the
 * holder's activity to OCRScannerActivity. After a selection change the button bar, the overlay
 * view and the holder are all refreshed.
 */
package ocr.ui;

import com.google.mlkit.vision.text.Text;

import app.proto.RectBucketIndex;

import android.app.AlertDialog;
import android.view.View;

import app.dialog.DialogClickListener;
import app.scanner.TextBlockGraphic;

import selection.SelectionContext;

import com.milerio.android.bluescanner.office.R;
import com.milerio.android.mlkitocrscanner.activity.OCRScannerActivity;
import com.milerio.android.mlkitocrscanner.textdetector.SelectionView;

import ocr.RecognitionScript;


import java.util.Iterator;
import java.util.List;

import holder.FieldItemHolder;

/**
 * Click handler whose mode selects the action. The host's activity must be the
 * OCRScannerActivity.
 */
public final class ButtonClickListener implements View.OnClickListener {
    public final int mode;

    public ButtonClickListener(FieldItemHolder fieldItemHolder, int mode) {
        this.mode = mode;
        this.host = fieldItemHolder;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                FieldItemHolder fieldItemHolder = this.host;
                OCRScannerActivity activity = (OCRScannerActivity) fieldItemHolder.activity;
                RecognitionScript scriptOrDefault = activity.settingsViewModel.script;
                // The checked row is the enum ordinal, so the entries of
                // R.array.mlkitocr_script_model_entries must be in the same order as the
                // RecognitionScript constants. The chosen row is handled by a DialogClickListener
                // bound to the activity.
                int checkedItem = scriptOrDefault.ordinal();
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setSingleChoiceItems(R.array.mlkitocr_script_model_entries, checkedItem, new DialogClickListener(3, activity));
                AlertDialog dialog = builder.create();
                dialog.show();
                return;
            case 1:
                FieldItemHolder fieldItemHolder2 = this.host;
                OCRScannerActivity activity2 = (OCRScannerActivity) fieldItemHolder2.activity;
                SelectionView selectionView = activity2.overlayView;
                SelectionContext selectionContext = selectionView.selectionContext;
                TextBlockGraphic lastGraphic = (TextBlockGraphic) selectionContext.graphic;
                // With no graphic, elementCount is 0, so clearing stays false and the else branch
                // selects every element.
                int elementCount = lastGraphic != null ? lastGraphic.elementCount : 0;
                RectBucketIndex selectedIndex = (RectBucketIndex) selectionContext.selected;
                // everything already selected: clear the selection, otherwise select all elements
                boolean clearing = elementCount > 0 && elementCount == selectedIndex.size;
                if (clearing) {
                    ((RectBucketIndex) selectionView.selectionContext.selected).clear();
                    selectionView.ocrActivity.buttonBar.refresh();
                    selectionView.invalidate();
                } else {
                    ((RectBucketIndex) selectionView.selectionContext.selected).clear();
                    Iterator it = selectionView.selectionContext.getTextBlocks().iterator();
                    while (it.hasNext()) {
                        Iterator it2 = ((Text.TextBlock) it.next()).getLines().iterator();
                        while (it2.hasNext()) {
                            RectBucketIndex index = (RectBucketIndex) selectionView.selectionContext.selected;
                            List elementRectangleList = ((Text.Line) it2.next()).getElements();
                            Iterator it3 = elementRectangleList.iterator();
                            while (it3.hasNext()) {
                                index.add((Text.Element) it3.next());
                            }
                        }
                    }
                    selectionView.ocrActivity.buttonBar.refresh();
                    selectionView.invalidate();
                }
                fieldItemHolder2.refresh();
                return;
            default:
                FieldItemHolder fieldItemHolder3 = this.host;
                OCRScannerActivity activity3 = (OCRScannerActivity) fieldItemHolder3.activity;
                activity3.finishWithSelection(null);
                return;
        }
    }

    /**
     * Holder that gives access to the activity, refreshed after each selection change.
     */
    public final FieldItemHolder host;
}
