/*
 * The phases LocationTracker2 moves through between stopping and the first delivered location.
 */
package app.scan2;

public enum LocationState {

    STOPPED,
    STARTING,
    STARTED,
}
