/*
 * ProductDetailsEntry maps "inapp", "subs" and any other store type onto these three.
 */
package app.license2;

public enum ProductType {

    INAPP,
    SUBSCRIPTION,
    INVALID;

    ProductType() {
    }
}
