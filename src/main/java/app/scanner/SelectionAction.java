/*
 * Ways a gesture changes selection; TextBlockGraphic checks only DESELECT.
 */
package app.scanner;

public enum SelectionAction {
    SELECT,
    DESELECT,
    TOGGLE;

    SelectionAction() {
    }
}
