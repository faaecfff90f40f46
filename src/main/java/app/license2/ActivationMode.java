/*
 * Lists three activation modes; the constructor stores nothing.
 */
package app.license2;

public enum ActivationMode {

    Auto,
    ActivationCode,
    MoasFile;

    ActivationMode() {
    }
}
