package app.subscription;

/**
 * The store's public key that purchase signatures are checked against. No key is part of this
 * source: the key is empty, so no purchase signature verifies and the app stays unpaid.
 */
public final class StoreKeys {

    private StoreKeys() {
    }

    public static String getStoreKey() {
        return "";
    }
}
