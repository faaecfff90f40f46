package app.license2;

import android.text.TextUtils;
import android.util.Base64;

import com.android.billingclient.api.Purchase;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Processes the purchases the store delivered: keeps the bought ones whose signature verifies
 * against the store key, acknowledges them, hands them to the licence state and broadcasts that
 * the purchases were loaded or updated. Without a store key no purchase verifies.
 */
public final class ProcessPurchasesTask implements Runnable {

    public final IabManager manager;
    public final PurchaseAction action;
    public final List purchases;

    public ProcessPurchasesTask(IabManager manager, PurchaseAction action, List purchases) {
        this.manager = manager;
        this.action = action;
        this.purchases = purchases;
    }

    @Override
    public void run() {
        ArrayList<Purchase> valid = new ArrayList<>();
        if (purchases != null) {
            for (Object value : purchases) {
                Purchase purchase = (Purchase) value;
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                    continue;
                }
                if (!verify(manager.getStoreKey(), purchase.getOriginalJson(), purchase.getSignature())) {
                    IabManager.log.warn("-- purchase signature not verified: %s", purchase.getOrderId());
                    continue;
                }
                valid.add(purchase);
                if (!purchase.isAcknowledged()) {
                    manager.acknowledgePurchase(purchase);
                }
            }
        }
        manager.licenseState.replacePurchases(valid);
        manager.setProcessing(false);
        if (action == PurchaseAction.LOAD_PURCHASES) {
            manager.broadcaster.sendIabPurchasesLoaded();
        } else {
            manager.broadcaster.sendIabPurchasesUpdated();
        }
    }

    /** Checks the store's signature of the purchase data with the base64 encoded RSA key. */
    public static boolean verify(String base64Key, String data, String signature) {
        if (TextUtils.isEmpty(base64Key) || TextUtils.isEmpty(data) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64Key, Base64.DEFAULT)));
            Signature check = Signature.getInstance("SHA1withRSA");
            check.initVerify(key);
            check.update(data.getBytes("UTF-8"));
            return check.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }
}
