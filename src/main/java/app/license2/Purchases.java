package app.license2;

import app.logging.Logger;

import java.util.ArrayList;

/**
 * Helper class storing the accepted product ids and the current list of purchases.
 */
public final class Purchases {

    // Logger
    public static final Logger logger = BillingManager.log;

    // Accepted product ids, set once on construction
    public final ArrayList sourceList;

    // Current purchases
    public final ArrayList purchases;

    /**
     * Constructor taking the list of accepted product ids.
     *
     * @param sourceList List of accepted product ids
     */
    public Purchases(ArrayList sourceList) {
        this.sourceList = sourceList;
        purchases = new ArrayList();
    }

    /**
     * Returns the current list of purchases.
     */
    public final synchronized ArrayList getPurchases() {
        // Returns the live list, not a copy, so a later replacePurchases changes what callers
        // already hold.
        return purchases;
    }

    /**
     * Replaces the current list of purchases with the given one.
     *
     * @param purchases New list of purchases
     */
    public final synchronized void replacePurchases(ArrayList purchases) {
        // The list is cleared before copying. Passing this same list leaves it empty, and a null
        // argument throws after the list has already been cleared.
        this.purchases.clear();
        this.purchases.addAll(purchases);
    }

    @Override
    public final String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("Purchases: ").append(purchases).append("\n");
        return buf.toString();
    }

}
