/*
 * Names the kinds of device identifier the app distinguishes.
 */
package app.device;

public enum IdentifierType {
    UNKNOWN,
    HIMEI,
    IMEI,
    SERIAL
}
