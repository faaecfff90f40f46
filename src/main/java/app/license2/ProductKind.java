/*
 * Three constants with no fields or behaviour, in declaration order.
 */
package app.license2;

public enum ProductKind
{
    INVALID,
    CONSUMABLE,
    NON_CONSUMABLE;

    ProductKind()
    {
    }
}
