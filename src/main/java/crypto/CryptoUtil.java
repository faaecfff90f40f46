package crypto;

import feedback.EmKind;

import java.security.GeneralSecurityException;

/**
 * Decrypts settings that the application ships encrypted. The key of the shipped settings is not
 * part of this source: with its placeholder key every decryption fails, and callers fall back to
 * their empty default.
 */
public final class CryptoUtil {

    public final EmKind kind;
    public final String key;

    private CryptoUtil(EmKind kind, String key) {
        this.kind = kind;
        this.key = key;
    }

    public static CryptoUtil create(EmKind kind, String key) {
        return new CryptoUtil(kind, key);
    }

    /** Polynomial role (app.task.GaloisField's zero and one): its field, and its coefficients from the highest degree. */
    public app.task.GaloisField field;
    public int[] coefficients;

    public CryptoUtil(app.task.GaloisField field, int[] coefficients) {
        this.kind = null;
        this.key = null;
        this.field = field;
        this.coefficients = coefficients;
    }

    public String decrypt(String encoded) throws GeneralSecurityException {
        throw new GeneralSecurityException("No key for " + kind + " settings");
    }
}
