/*
 * Two modes, OPEN and SEARCH, that carry no data beyond their names.
 */
package app.scan2;

public enum ScanMode {

    OPEN,

    SEARCH;

}
