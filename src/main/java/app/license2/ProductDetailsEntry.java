package app.license2;

import com.android.billingclient.api.ProductDetails;

/**
 * Product details with a simplified product type.
 */
public final class ProductDetailsEntry {
    public boolean selected; // true if the product is among the purchases
    public boolean eligible; // true if the product is eligible as an upgrade
    public final ProductType type; // inapp, subscription or invalid
    public final ProductDetails details;
    public final int index;

    public ProductDetailsEntry(ProductDetails details, int index) {
        this.details = details;
        this.index = index;
        this.selected = false; // selected
        this.eligible = false; // eligible
        // Maps "inapp" and "subs" to INAPP and SUBSCRIPTION, and anything else to INVALID; a null
        // type string makes the switch throw NullPointerException.
        switch (details.getProductType()) {
            case "inapp":
                this.type = ProductType.INAPP;
                break;
            case "subs":
                this.type = ProductType.SUBSCRIPTION;
                break;
            default:
                this.type = ProductType.INVALID;
                break;
        }
    }

    /**
     * The copy keeps the flags, index and type, and shares the same ProductDetails object.
     */
    public ProductDetailsEntry(ProductDetailsEntry entry) {
        this.details = entry.details;
        this.index = entry.index;
        this.selected = entry.selected; // selected
        this.eligible = entry.eligible; // eligible
        this.type = entry.type;
    }
}
