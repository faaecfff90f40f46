package crypto;

/**
 * Data for the add-ins could not be encrypted (missing key or cipher failure).
 */
public class EncryptionException extends Exception {

    public EncryptionException(String message) {
        super(message);
    }

    public EncryptionException(String message, Throwable cause) {
        super(message, cause);
    }
}
