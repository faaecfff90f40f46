/*
 * Wraps in-app billing API version 3 for buying items, checking returned purchases, listing owned
 * purchases and fetching item details. Every service call first runs waitForConnection, which
 * polls the billingService field that the connection callback sets. A purchase starts in
 * launchPurchaseFlow with the fixed payload "DADE". parsePurchaseResult then takes the activity
 * result apart, and verifyAndParsePurchase checks the signature against publicKey and the payload
 * before calling the listener. queryPurchases sends each stored record through the same
 * verification, and all failures surface as GooglePlayBillingException with negative codes.
 */
package com.android.vending.billing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import java.security.PublicKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

public class GooglePlayBilling {
    /**
     * Written by the service connection callback; while it is null no service call can proceed.
     */
    IInAppBillingService billingService;
    private ServiceConnection serviceConnection;
    private Context context;
    private PublicKey publicKey;

    // Waits up to about five seconds for the billing service to be bound.
    private void waitForConnection() throws GooglePlayBillingException {
        // Polls in 100 ms steps for 50 tries. An interrupt only prints its stack trace and still
        // counts as a try, so the wait goes on.
        int count = 0;
        while (billingService == null) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            count++;
            if (count >= 50) {
                break;
            }
        }

        // Still null after the loop means the service never bound, reported as -101.
        if (billingService == null) {
            throw new GooglePlayBillingException(-101, "No connection established");
        }
    }

    public Context getContext() {
        return context;
    }

    /**
     * Clearing the field makes a second call do nothing; billingService itself is not reset here.
     */
    public void unbind() {
        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
            serviceConnection = null;
        }
    }

    /**
     * Lenient read: a missing RESPONSE_CODE counts as 0 (success), any Number is narrowed to int,
     * and any other type is logged and mapped to 6.
     */
    private int getResponseCode(Bundle bundle) {
        int resposnseCode = 0;
        Object resposnseCodeObj = bundle.get("RESPONSE_CODE");
        if (resposnseCodeObj == null) {
            resposnseCode = 0;
        } else if (resposnseCodeObj instanceof Number) {
            resposnseCode = ((Number) resposnseCodeObj).intValue();
        } else {
            Log.e("InAppBilling", "Wrong server response: " + resposnseCodeObj);
            resposnseCode = 6;
        }
        return resposnseCode;
    }

    @SuppressLint({"NewApi"})
    public boolean launchPurchaseFlow(Activity activity, String sku, boolean isSubscription, int requestCode) throws GooglePlayBillingException {
        boolean isSuccess = false;
        waitForConnection();
        try {
            String packageName = context.getPackageName();
            // The payload "DADE" travels with the purchase and must come back unchanged, because
            // verifyAndParsePurchase rejects any other value.
            Bundle bundle = billingService.getBuyIntent(3, packageName, sku, isSubscription ? "subs" : "inapp", "DADE");

            int responseCode = getResponseCode(bundle);
            // Example: code 7 returns false without reading BUY_INTENT, code 0 goes on to start
            // the intent, and code 3 throws.
            isSuccess = responseCode != 7;
            if (isSuccess) {
                if (responseCode != 0) {
                    throw new GooglePlayBillingException(-102, "Buy intent failed with response " + responseCode, null);
                }
                PendingIntent intent = (PendingIntent) bundle.getParcelable("BUY_INTENT");
                isSuccess = intent != null;
                if (isSuccess) {
                    activity.startIntentSenderForResult(intent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                }
            }
            return isSuccess;
        } catch (Throwable e) {
            throw new GooglePlayBillingException(-106, "Error while launching purchase flow for sku " + sku, e);
        }
    }

    /**
     * Takes the resultCode and Intent given to onActivityResult. -1 is Activity.RESULT_OK, so any
     * other result counts as a cancel. Returns the purchase JSON at index 0 and the Base64
     * signature at index 1, in the order verifyAndParsePurchase expects.
     */
    public String[] parsePurchaseResult(int resultCode, Intent data) throws GooglePlayBillingException {
        if (resultCode != -1) {
            throw new GooglePlayBillingException(-107, "User cancelled", null);
        }
        if (data == null) {
            throw new GooglePlayBillingException(-104, "Response without any data", null);
        }
        int responseCode = getResponseCode(data.getExtras());
        if (responseCode != 0) {
            String message = data.getStringExtra("message");
            if (message == null) {
                // Generic text when the service gives none, e.g. code 1 yields "Service response
                // code 1".
                message = "Service response code {0}".replace("{0}", String.valueOf(responseCode));
            }
            throw new GooglePlayBillingException(-102, message, null);
        }
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        if (purchaseData == null || dataSignature == null) {
            throw new GooglePlayBillingException(-104, "Response without purchase data or signature", null);
        }
        return new String[]{purchaseData, dataSignature};
    }

    /**
     * A null or empty signature passes only for product ids starting with "android.test.", and
     * their purchase time is replaced by the current clock. Any other signature must verify as
     * SHA1withRSA over purchaseData's platform-default bytes against publicKey. In both cases the
     * payload must equal "DADE" before the listener is called.
     */
    public void verifyAndParsePurchase(String purchaseData, String sign, OnItemPurchasedListener listener) throws GooglePlayBillingException {
        boolean isDebug = false;
        if (sign == null || sign.length() == 0) {
            isDebug = true;
        } else {
            try {
                byte[] bs = purchaseData.getBytes();
                byte[] ss = android.util.Base64.decode(sign, android.util.Base64.DEFAULT);
                Signature signature = Signature.getInstance("SHA1withRSA");
                signature.initVerify(publicKey);
                signature.update(bs);
                if (!signature.verify(ss)) {
                    throw new GooglePlayBillingException(-105, "Wrong data signature", null);
                }
            } catch (GooglePlayBillingException e) {
                throw e;
            } catch (Throwable e) {
                throw new GooglePlayBillingException(-105, "Unexcepted error while verifying data signature", e);
            }
        }

        try {
            JSONObject json = new JSONObject(purchaseData);

            // The opt getters do not throw on missing keys: absent fields become empty strings or
            // 0.
            String productId = json.optString("productId");
            long timestamp = json.optLong("purchaseTime");
            int state = json.optInt("purchaseState");
            String dataAttach = json.optString("developerPayload");
            // Prefers a "token" key and falls back to "purchaseToken"; both missing gives an empty
            // string.
            String token = json.optString("token", json.optString("purchaseToken"));
            // The payload is checked before the debug case, so a test purchase with a wrong
            // payload fails with -104 rather than -105.
            if (!"DADE".equals(dataAttach)) {
                throw new GooglePlayBillingException(-104, "Invalid payload " + dataAttach, null);
            } else {
                if (isDebug) {
                    if (productId.startsWith("android.test.")) {
                        timestamp = System.currentTimeMillis();
                    } else {
                        throw new GooglePlayBillingException(-105, "Missing signature", null);
                    }
                }
                listener.onItemPurchased(productId, state, timestamp, token);
            }
        } catch (GooglePlayBillingException e) {
            throw e;
        } catch (Throwable e) {
            throw new GooglePlayBillingException(-104, "Unexcepted purchase data", e);
        }
    }

    /**
     * Pages through owned purchases until no continuation token comes back, verifying and
     * reporting each record, and returns how many were reported. One failing record ends the whole
     * query with its exception, after earlier records have already reached the listener.
     */
    public int queryPurchases(boolean isSubscription, OnItemPurchasedListener listener) throws GooglePlayBillingException {
        int count = 0;
        String itemType = isSubscription ? "subs" : "inapp";
        String packageName = context.getPackageName();
        waitForConnection();

        try {
            String continuationToken = null;
            while (true) {
                Bundle bundle = billingService.getPurchases(3, packageName, itemType, continuationToken);

                int responseCode = getResponseCode(bundle);
                if (responseCode != 0) {
                    throw new GooglePlayBillingException(-102, "Service response code " + responseCode, null);
                }

                ArrayList<String> productIds = bundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String> states = bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signs = bundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                if (productIds == null || states == null || signs == null) {
                    throw new GooglePlayBillingException(-104, "Missing required fields", null);
                }
                // Walks the data list and reads signatures at the same index, so the lists are
                // treated as parallel. A shorter signature list throws inside the try and comes
                // out as -108.
                for (int i = 0; i < states.size(); i++) {
                    verifyAndParsePurchase(states.get(i), signs.get(i), listener);
                    count++;
                }
                continuationToken = bundle.getString("INAPP_CONTINUATION_TOKEN");
                if (TextUtils.isEmpty(continuationToken)) {
                    break;
                }
            }
            return count;
        } catch (GooglePlayBillingException e) {
            throw e;
        } catch (Throwable e) {
            // A RemoteException from the binder maps to -103, and any other error maps to -108.
            int errorCode = e instanceof RemoteException ? -103 : -108;
            throw new GooglePlayBillingException(errorCode, "Error while querying purchases", e);
        }
    }

    /**
     * Requests details for all given ids in one "inapp" query and returns the DETAILS_LIST size,
     * or 0 when that list is absent. An entry lacking productId, title, description or price makes
     * getString throw, which ends in -108.
     */
    public int queryItemDetails(String[] productIds, OnItemDetailListener listener) throws GooglePlayBillingException {
        int length = 0;
        String packageName = context.getPackageName();
        waitForConnection();
        try {
            ArrayList<String> skus = new ArrayList(productIds.length);
            Collections.addAll(skus, productIds);
            Bundle query = new Bundle();
            query.putStringArrayList("ITEM_ID_LIST", skus);

            Bundle bundle = billingService.getSkuDetails(3, packageName, "inapp", query);
            int responseCode = getResponseCode(bundle);
            if (responseCode != 0) {
                throw new GooglePlayBillingException(-102, "Service response code " + responseCode, null);
            } else {
                ArrayList<String> list = bundle.getStringArrayList("DETAILS_LIST");
                if (list != null) {
                    length = list.size();
                    for (int i = 0; i < length; i++) {
                        JSONObject json = new JSONObject(list.get(i));
                        listener.onItemDetail(json.getString("productId"), json.getString("title"),
                                json.getString("description"), json.getString("price"));
                    }
                }
            }
            return length;
        } catch (GooglePlayBillingException e) {
            throw e;
        } catch (Throwable e) {
            int errorCode = e instanceof RemoteException ? -103 : -108;
            throw new GooglePlayBillingException(errorCode, "Error while querying item details", e);
        }
    }

    /**
     * Gets one verified purchase: purchaseState, purchase time in milliseconds (the current time
     * for "android.test." ids), and the token.
     */
    public interface OnItemPurchasedListener {
        void onItemPurchased(String productId, int state, long timeStamp, String token);
    }

    /**
     * Called once per DETAILS_LIST entry, with price passed as the service's string.
     */
    public interface OnItemDetailListener {
        void onItemDetail(String productId, String title, String description, String price);
    }
}
