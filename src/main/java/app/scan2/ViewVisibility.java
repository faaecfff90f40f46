/*
 * Three visibility states; ViewSwitchMaps numbers only the two visible ones.
 */
package app.scan2;

public enum ViewVisibility {

    GONE,
    VISIBLE,
    VISIBLE_LEFTHANDED,
}
