/*
 * Two constants, REPLACE and ADD_HIDE, with no behavior attached here.
 */
package app.cf;

public enum PageTransitionMode {
    REPLACE, ADD_HIDE;
}
