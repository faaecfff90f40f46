/*
 * Five match modes; OcrSettings.load sets NONE and the mode is parcelled.
 */
package ocr;

public enum MatchMode {
    NONE,
    RETURN_ON_MATCH_GLOBAL,
    RETURN_ON_MATCH_PER_ELEMENT,
    GLOBAL,
    PER_ELEMENT
}
