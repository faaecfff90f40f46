package results;

import java.util.List;

/**
 * What a pattern search over the OCR page found: the text elements to select, in first-seen
 * order, and one named group per match.
 */
public final class BarcodeList {
    public final List elements;
    public final List groups;

    public BarcodeList(final List elements, final List groups) {
        this.elements = elements;
        this.groups = groups;
    }
}
