/*
 * Feature flags given to BillingManager that choose which billing and licence parts it creates.
 */
package app.license2;

public enum BillingFeature {
    MOAS_Activation,
    MOAS_License,
    MOAS_use_GracePeriod,
    STORE_IAB_OneTime,
    STORE_IAB_Subscription,
}
