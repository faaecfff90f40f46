package selection;

import com.google.mlkit.vision.text.Text;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import app.model3.NamedList;
import app.proto.RectBucketIndex;
import app.scanner.SelectionAction;
import app.scanner.TextBlockGraphic;
import ocr.MatchMode;

/**
 * The OCR scanner's selection state, kept in its view model across recreation: the recognized
 * page, the selected and pending text elements, the drag mode and the match rules with their
 * matches.
 */
public final class SelectionContext {
    public TextBlockGraphic graphic;
    public SelectionAction selectionMode;
    /** Elements under the current drag rectangle. */
    public RectBucketIndex pending;
    public RectBucketIndex selected;
    public String lineSeparator;
    public MatchMode matchMode;
    public Pattern pattern;
    public String replacement;
    public ArrayList<NamedList> matches;

    /** The blocks of the recognized page, none before a page is recognized. */
    public List<Text.TextBlock> getTextBlocks() {
        return graphic != null ? graphic.textResult.getTextBlocks() : Collections.emptyList();
    }
}
