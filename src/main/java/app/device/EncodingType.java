/*
 * Lists the ways IdentifierEncoder can transform a string before storing it.
 */
package app.device;

public enum EncodingType {
    NONE,
    BASE64,
    SHA256
}
