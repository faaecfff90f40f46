package lvl;

import javax.crypto.Cipher;

/** The ciphers that keep the licence policy's values unreadable in the preferences. */
public final class CipherPair {

    /** The initialisation vector of both ciphers. */
    public static final byte[] IV = new byte[16];

    public Cipher encryptor;
    public Cipher decryptor;
}
