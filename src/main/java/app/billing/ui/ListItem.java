/*
 * One row of the billing list, wrapping either a product details entry or a license record. kind
 * tells which field was given; each constructor sets the other field to null.
 */
package app.billing.ui;

import app.license2.LicenseRecord;
import app.license2.ProductDetailsEntry;

public final class ListItem {

    public final ProductKind kind;

    public final ProductDetailsEntry iabProduct;
    public final LicenseRecord moasLicense;

    public ListItem(ProductDetailsEntry iabProduct) {
        this.kind = ProductKind.IAB_PRODUCT;

        this.iabProduct = iabProduct;
        this.moasLicense = null;
    }

    public ListItem(LicenseRecord moasLicense) {
        this.kind = ProductKind.MOAS_LICENSE;

        this.iabProduct = null;
        this.moasLicense = moasLicense;
    }
}
