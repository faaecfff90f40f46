/*
 * Pairs a billing product type with a product id; queryProductDetails turns each pair into a query
 * Product.
 */
package app.license2;

public final class ProductEntry
{
    public final String productType;

    public final String productId;

    public ProductEntry(String productType, String productId)
    {
        this.productType = productType;
        this.productId = productId;
    }
}
