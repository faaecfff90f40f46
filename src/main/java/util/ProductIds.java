package util;

import com.android.billingclient.api.Purchase;

import java.util.HashSet;
import java.util.List;

/**
 * The product ids that a list of store purchases holds.
 */
public final class ProductIds {

    private ProductIds() {
    }

    /** Every product id of every purchase, each once. */
    public static HashSet<String> fromPurchases(List purchases) {
        HashSet<String> ids = new HashSet<>();
        for (Object purchase : purchases) {
            ids.addAll(((Purchase) purchase).getProducts());
        }
        return ids;
    }
}
