/*
 * Declares an abstract class with an empty body.
 */
package app.device;

public abstract class EncodingSwitchMap {
}
