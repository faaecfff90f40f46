/*
 * Snapshot of a purchase's token, order id and time, built from a DataColumn by of() and compared
 * field by field in equals.
 */
package app.license2;

import android.text.TextUtils;

import java.util.Objects;

public final class PurchaseInfo
{
    public String token = null;
    public String name;
    public String orderId = null;
    public Long purchaseTime = null;
    public String developerPayload = null;
    public String packageName = null;

    public static PurchaseInfo of(DataColumn dc)
    {
        PurchaseInfo purchaseInfo = null;
        // A DataColumn without a token yields null rather than a PurchaseInfo. developerPayload
        // and packageName are not copied here and stay null.
        if (dc.token != null)
        {
            purchaseInfo = new PurchaseInfo();
            purchaseInfo.name = dc.name;
            purchaseInfo.token = dc.token;
            purchaseInfo.orderId = dc.orderId;
            purchaseInfo.purchaseTime = dc.purchaseTime;
        }
        return purchaseInfo;
    }

    public final boolean equals(Object obj)
    {
        if (!(obj instanceof PurchaseInfo))
        {
            return false;
        }
        PurchaseInfo other = (PurchaseInfo) obj;
        // name is not compared, so two infos that differ only in name are equal. TextUtils.equals
        // and Objects.equals treat two nulls as equal, so two null purchaseTime values match.
        if (!(TextUtils.equals(this.token, other.token)
                && Objects.equals(this.purchaseTime, other.purchaseTime)
                && TextUtils.equals(this.orderId, other.orderId)
                && TextUtils.equals(this.developerPayload, other.developerPayload)
                && TextUtils.equals(this.packageName, other.packageName)))
        {
            return false;
        }
        return true;
    }
}
