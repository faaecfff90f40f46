/*
 * Draws OCR text results over the camera image and lets the user pick text elements, either
 * through a regular expression or by dragging a rectangle. updateMatches runs the pattern over a
 * recognized page and fills the shared selectionContext with the matched elements and one named
 * group per match. In the return-on-match modes it hands the first match to the activity at once.
 * onTouch turns each drag into a rectangle, gathers the elements under it into the pending set
 * while the finger moves, and applies them to the selection on release in select, deselect or
 * toggle mode. selectionContext and ocrActivity must be assigned before clear, updateMatches or
 * onTouch run, since these methods read them directly.
 */
package com.milerio.android.mlkitocrscanner.textdetector;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import mlkit.camera.OverlayPaints;

import com.google.mlkit.vision.demo.GraphicOverlay;
import com.milerio.android.bluescanner.inputform.FieldTypeList;
import com.milerio.android.bluescanner.office.R;
import com.milerio.android.mlkitocrscanner.activity.OCRScannerActivity;

import app.util.PatternFormatter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.model3.NamedList;

import ocr.MatchMode;

import app.scanner.SelectionAction;
import app.scanner.TextBlockGraphic;

import results.BarcodeList;

import selection.SelectionContext;

import app.proto.RectBucketIndex;

import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.Text.TextBlock;

/**
 * This view displays the result of the OCR scanning result, so the user can select desired elements from the blocks, lines and elements list
 */
public class SelectionView extends GraphicOverlay implements View.OnTouchListener{

    /**
     * onTouch treats any drag shorter than twice this value, that is 2 mm on screen, as a tap that
     * toggles the touched elements.
     */
    public final float toggleRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 1, getResources().getDisplayMetrics()); // Maximum distance to toggle an element selection between UP and selection (DOWN) touch events [pixels]

    /**
     * Shared selection state: the current graphic, the pattern settings, the match mode, the
     * selected and pending element indexes, the match groups and the current selection mode. It
     * stays null until assigned from outside.
     */
    public SelectionContext selectionContext = null;
    /**
     * Receives finishWithSelection in the return-on-match modes, and has its button bar refreshed
     * after every completed drag.
     */
    public OCRScannerActivity ocrActivity;

    @NonNull
    public final OverlayPaints selectionPainter;

    /**
     * Set only on ACTION_DOWN, and read by every later ACTION_MOVE as the fixed corner of the
     * drag.
     */
    @Nullable
    public Point touchStart; // Position of the last touch DOWN event

    /**
     * Always stored with left not greater than right and top not greater than bottom. onDraw
     * paints it only while it is non-null, and ACTION_UP resets it.
     */
    @Nullable
    public RectF selectionRect; // Select rectangle during drag, or null

    /**
     * Orientation of view on canvas
     */
    public int viewRotation = -1;

    /**
     * Constructor
     */
    public SelectionView(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
        selectionPainter = new OverlayPaints(getResources());
        // Registers the view as its own touch listener so that drags reach onTouch.
        setOnTouchListener(this);
    }

    /**
     * Update the view orientation
     *
     * @param orientation The view orientation
     */
    public void setViewRotation(final int orientation) {
        // Only 90, 180 and 270 change the drag-direction rules in onTouch; -1, 0 and any other
        // value use the unrotated rules.
        viewRotation = orientation;
        invalidate();
    }

    /**
     * Unset the text graphic and erase all selections
     */
    @Override
    public final void clear() {
        // Drops the drawn page graphic as well as the selection and matches, so touches are
        // ignored until updateMatches sets a graphic again.
        graphics.clear();
        selectionContext.graphic = null;
        selectionContext.selected.clear();
        ((ArrayList) selectionContext.matches).clear();
        selectionRect = null;
    }

    /**
     * Set the underlying page graphic and compute the pattern matches
     *
     * @param newGraphic The related graphic
     */
    public final void updateMatches(@NonNull final TextBlockGraphic newGraphic) {
        // The graphic is stored first so that onTouch can use it. It is added to the drawn
        // graphics only at the end, and not at all when a return-on-match mode finishes early.
        selectionContext.graphic = newGraphic;
        final Text currentDd = newGraphic.textResult;
        BarcodeList newSelection = null;

        final MatchMode matchMode = selectionContext.matchMode;
        // Both return-on-match modes share the matching code of their plain counterparts and
        // differ only in the finish check further down.
        switch (matchMode) {
            case RETURN_ON_MATCH_GLOBAL:
            case GLOBAL: {// Treat the page as a sequence of concatenated text (separators between lines, spaces between elements)
                final List<TextBlock> ddBlocks = Collections.unmodifiableList(currentDd.getTextBlocks());
                final SelectionContext selectionContext = this.selectionContext;
                final Pattern pp1 = selectionContext.pattern;
                final String lineSep = selectionContext.lineSeparator;
                final StringBuilder sb = new StringBuilder();
                final List<Pair<Integer, Text.Element>> tmpElements = new ArrayList<>(50); // Offset of each element in the page text (null for separators)
                {
                    for (@NonNull
                        final TextBlock pb : new ArrayList<>(ddBlocks)) {
                        for (@NonNull
                            final Text.Line line : pb.getLines()) {
                            // Entries are added in text order with their start offset: each
                            // element, a null entry for the space before each further element of
                            // the line, and a null entry for the separator after any non-empty
                            // line. For a line "AB CD" followed by "EF" with a one-character
                            // separator, the offsets are AB 0, space 2, CD 3, separator 5, EF 6,
                            // separator 8.
                            boolean first_el = true;
                            boolean any_el = false;
                            for (@NonNull
                                final Text.Element element : line.getElements()) {
                                if (first_el) {
                                    first_el = false;
                                }
                                else {
                                    tmpElements.add(new Pair<Integer, Text.Element>(sb.length(), null)); // add one space
                                    sb.append(" ");
                                }
                                tmpElements.add(new Pair<Integer, Text.Element>(sb.length(), element));
                                any_el = true;
                                sb.append(element.getText());
                            }
                            if (any_el) {
                                tmpElements.add(new Pair<Integer, Text.Element>(sb.length(), null));
                                sb.append(lineSep);
                            }
                        }
                    }
                    if (!tmpElements.isEmpty()) {
                        // Drops the separator appended after the last line; when the text is
                        // shorter than the separator, the max keeps the end index at zero.
                        final String pageText = sb.substring(0, Math.max(sb.length() - lineSep.length(), 0));
                        final List<Text.Element> cpSelected = new LinkedList<>();
                        final List<NamedList> matchList = new ArrayList<>();
                        final Matcher matcher = pp1.matcher(pageText);
                        // eIndex is carried from one match to the next instead of restarting at
                        // zero, because find returns matches in increasing order.
                        int eIndex = 0;
                        while (matcher.find()) {
                            // g is the replacement text filled in from this match's groups, and it
                            // becomes the title of the match group.
                            final String g = PatternFormatter.format(selectionContext.replacement, matcher);
                            // Update the matches list
                            while (eIndex < tmpElements.size() && tmpElements.get(eIndex).first <= matcher.start()) {
                                ++eIndex;
                            }
                            // The loop above stops just past the last entry starting at or before
                            // the match start, so eStartIndex is that entry. The next loop stops
                            // at the first entry starting at or after the match end, and the
                            // decrement leaves the last entry that starts before it. With the
                            // offsets above, a match "CD" plus separator plus "E" spanning 3 to 7
                            // gives eStartIndex 2 (CD) and eIndex 4 (EF).
                            final int eStartIndex = eIndex - 1;
                            while (eIndex < tmpElements.size() && tmpElements.get(eIndex).first < matcher.end()) {
                                ++eIndex;
                            }
                            --eIndex; // -> last element whose first is < end
                            final ArrayList<Text.Element> gElements = new ArrayList<>();
                            // Null entries for spaces and separators are skipped. An element
                            // shared by several matches appears in each of their groups but only
                            // once in cpSelected, which keeps first-match order.
                            for (int i = eStartIndex; i <= eIndex; ++i) {
                                final Text.Element el3 = tmpElements.get(i).second;
                                if (el3 != null) {
                                    gElements.add(el3);
                                    if (!cpSelected.contains(el3)) {
                                        cpSelected.add(el3);
                                    }
                                }
                            }
                            matchList.add(new NamedList(g, gElements));
                        }
                        // Built only when the page had at least one element; otherwise
                        // newSelection stays null and the selection is cleared below.
                        newSelection = new BarcodeList(cpSelected, matchList);
                    }
                }
                break;
            }
            case RETURN_ON_MATCH_PER_ELEMENT:
            case PER_ELEMENT: {// Treat the page as a collection of text elements
                final List<TextBlock> ddBlocks_2 = Collections.unmodifiableList(currentDd.getTextBlocks());
                final SelectionContext selectionContext_2 = this.selectionContext;
                final Pattern pp1_2 = selectionContext_2.pattern;
                final List<Text.Element> cpSelected_2 = new LinkedList<>();
                final List<NamedList> matchList_2 = new ArrayList<>();
                {
                    for (@NonNull
                        final TextBlock pb : ddBlocks_2) {
                        for (@NonNull
                            final Text.Line line : pb.getLines()) {
                            for (@NonNull
                                final Text.Element element : line.getElements()) {
                                // Each element's text is matched on its own, so a match cannot
                                // span a space or a line break here. Every find yields its own
                                // group holding just that element, so an element matched twice
                                // gives two groups but is selected once.
                                final Matcher matcher = pp1_2.matcher(element.getText());
                                while (matcher.find()) {
                                    final String g = PatternFormatter.format(selectionContext_2.replacement, matcher);
                                    if (!cpSelected_2.contains(element)) {
                                        cpSelected_2.add(element);
                                    }
                                    final FieldTypeList gElements = new FieldTypeList(1);
                                    gElements.add(element);
                                    matchList_2.add(new NamedList(g, gElements));
                                }
                            }
                        }
                    }
                    final BarcodeList tmp = new BarcodeList(cpSelected_2, matchList_2);
                    newSelection = tmp;
                }
                break;
            }
        }

        // Rebuild the selection and matches lists if we have new results
        if (newSelection != null) {
            // The selection is replaced, not merged, so elements picked by earlier drags are
            // dropped whenever matches are recomputed.
            selectionContext.selected.clear();
            final RectBucketIndex selected = selectionContext.selected;
            for (final Text.Element element : (List<Text.Element>) newSelection.elements) {
                selected.add(element);
            }
            ((ArrayList) selectionContext.matches).clear();
            ((ArrayList) selectionContext.matches).addAll((ArrayList) newSelection.groups);

            // check for finish selection condition
            final ArrayList groups = (ArrayList) newSelection.groups;
            // The first group's formatted title goes to the activity, and the method returns
            // before the graphic is added to the overlay.
            if (groups.size() >= 1 && (matchMode == MatchMode.RETURN_ON_MATCH_PER_ELEMENT || matchMode == MatchMode.RETURN_ON_MATCH_GLOBAL)) {
                ocrActivity.finishWithSelection(((NamedList) groups.get(0)).title);
                return;
            }
        }
        else {
            selectionContext.selected.clear();
            ((ArrayList) selectionContext.matches).clear();
        }
        graphics.add(newGraphic);
    }

    @Override
    public final void onDraw(@NonNull final Canvas canvas) {
        super.onDraw(canvas);
        if (selectionRect != null) {
            final Paint boxPaint = selectionPainter.boxPaint;
            // SELECT and TOGGLE both use the add colour; only DESELECT uses the remove colour.
            if (selectionContext.selectionMode != SelectionAction.DESELECT) {
                boxPaint.setColor(selectionPainter.resources.getColor(R.color.mlkit_colorSelectBoxAdd));
            }
            else {
                boxPaint.setColor(selectionPainter.resources.getColor(R.color.mlkit_colorSelectBoxRemove));
            }
            canvas.drawRect(selectionRect, boxPaint);
        }
    }

    @Override
    public final boolean onTouch(@NonNull final View view, @NonNull final MotionEvent event) {
        // Touches are ignored and not consumed until updateMatches has set a graphic.
        final TextBlockGraphic textGraphic = selectionContext.graphic;
        if (textGraphic == null) {
            OCRScannerActivity.LOG.debug("onTouch() while textGraphic=null");
            return false;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            final float x = event.getX();
            final float y = event.getY();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touchStart = new Point((int) x, (int) y);
            }
            final Point d0 = new Point(touchStart);
            final Point d = new Point((int) x, (int) y);
            final boolean selecting; // drag direction (relative to the view rotation) that selects elements
            // A drag selects when it goes forward on at least one axis for the current rotation.
            // At rotation 0, moving right or down, or not moving on an axis, selects, so only a
            // drag both left and up deselects. At 90, only a drag both right and up deselects.
            switch (viewRotation) {
                case 90:
                    selecting = d0.x >= d.x || d0.y <= d.y;
                    break;
                case 180:
                    selecting = d0.x >= d.x || d0.y >= d.y;
                    break;
                case 270:
                    selecting = d0.x <= d.x || d0.y >= d.y;
                    break;
                case 0:
                default:
                    selecting = d0.x <= d.x || d0.y <= d.y;
                    break;
            }

            // Example: a drag of 3 by 4 pixels has distance 5 and becomes TOGGLE whenever 5 is
            // below twice toggleRadius. The mode is decided again on every DOWN and MOVE, so the
            // last move before UP decides it.
            final double distance = Math.sqrt(Math.pow(d.x - d0.x, 2) + Math.pow(d.y - d0.y, 2));
            if (distance < toggleRadius * 2) {
                selectionContext.selectionMode = SelectionAction.TOGGLE;
            }
            else {
                selectionContext.selectionMode = selecting ? SelectionAction.SELECT : SelectionAction.DESELECT;
            }

            // Ensure d0-destination is in top-left (source) and bottom-right (destination) position
            if (d0.x > d.x) {
                final int tmp = d.x;
                d.x = d0.x;
                d0.x = tmp;
            }
            if (d0.y > d.y) {
                final int tmp = d.y;
                d.y = d0.y;
                d0.y = tmp;
            }

            selectionRect = new RectF(d0.x, d0.y, d.x, d.y);

            // Rebuild the list of pending elements
            selectionContext.pending.clear();
            // Pending is rebuilt from scratch on each DOWN and MOVE, so shrinking the rectangle
            // drops elements it no longer covers. Element boxes are compared after translateBox,
            // in the same space as the touch rectangle.
            for (final TextBlock block : selectionContext.getTextBlocks()) { //go over all blocks in the document
                for (final Text.Line line : block.getLines()) { //go over all lines in each block
                    for (final Text.Element element : line.getElements()) {//go over all elements in each line
                        final RectF box = textGraphic.translateBox(element);
                        if (RectF.intersects(box, selectionRect)) {
                            selectionContext.pending.add(element);
                        }
                    }
                }
            }
            // Returning true consumes the event, which also keeps the following MOVE and UP events
            // coming to this listener.
            invalidate();
            return true;
        }
        else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Rebuild selection from pending select/unselect
            final List<Text.Element> pendingElements = new ArrayList<>();
            // Pending elements are copied out of every bucket of the pending index before the
            // selection is changed.
            for (final List bucket : (Collection<List>) selectionContext.pending.bucketsByTop.values()) {
                pendingElements.addAll(bucket);
            }

            // TOGGLE flips each covered element, removing selected ones and adding the others.
            // SELECT adds only elements not yet present, so no duplicates arise. DESELECT removes
            // each covered element.
            for (final Text.Element element : pendingElements) {
                if (selectionContext.selectionMode == SelectionAction.SELECT && !selectionContext.selected.contains(element)) {//add elements to the selection api
                    selectionContext.selected.add(element);
                }
                else if (selectionContext.selectionMode == SelectionAction.DESELECT) {//remove elements from selection api
                    selectionContext.selected.remove(element);
                }
                else if (selectionContext.selectionMode == SelectionAction.TOGGLE && !selectionContext.selected.contains(element)) {//add or remove elements depending on selection
                    selectionContext.selected.add(element);
                }
                else if (selectionContext.selectionMode == SelectionAction.TOGGLE) {
                    selectionContext.selected.remove(element);
                }
            }

            // call activity to update UI
            ocrActivity.buttonBar.refresh();
            // The redraw requested by invalidate runs after this handler returns, so it already
            // sees the rectangle cleared and draws no box.
            selectionContext.pending.clear();
            invalidate();
            selectionRect = null;
            return true;
        }
        else {
            // Other actions, such as ACTION_CANCEL, are not consumed and leave the pending set and
            // the rectangle unchanged.
            return false;
        }
    }
}
