/*
 * Enumerates two purchase actions: loading purchases and purchases updated.
 */
package app.license2;

/**
 * Purchase-related actions.
 */
public enum PurchaseAction {
    LOAD_PURCHASES, PURCHASES_UPDATED
}
