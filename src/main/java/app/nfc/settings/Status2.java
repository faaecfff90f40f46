/*
 * Four states; restored NFC settings store one as their vibrate choice.
 */
package app.nfc.settings;

public enum Status2 {
    OFF,
    ON,
    SUCCESS,
    FAILURE
}
