/*
 * Kinds of billing list rows. ItemListLoader sorts rows by this declaration order.
 */
package app.billing.ui;

public enum ProductKind {
    INVALID,
    IAB_PRODUCT,
    MOAS_LICENSE,
}
