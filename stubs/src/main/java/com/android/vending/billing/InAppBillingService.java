// Stand-in for the Play Store's in-app billing service (not on this machine): billing is supported, nothing can be
// paid (a buy request answers BILLING_RESPONSE_RESULT_ERROR) and nothing is owned. Only a test's own call
// (recordPurchase) puts an owned purchase in, to be handed to the app like one the store holds.
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Serves the in-app billing calls from one static map of purchases keyed by token: recordPurchase
 * fills it, getPurchases filters it by package and type, and consumePurchase removes from it.
 * Unlike the Play Store, a buy request always answers an error and no buy intent.
 */
public class InAppBillingService extends Service {
    public static final String ACTION_BIND = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String PACKAGE = "com.android.vending";

    private static final int RESULT_OK = 0;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_ERROR = 6;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    private static final class Owned {
        final String packageName, sku, type, token, data, signature;

        Owned(String packageName, String sku, String type, String token, String data, String signature) {
            this.packageName = packageName;
            this.sku = sku;
            this.type = type;
            this.token = token;
            this.data = data;
            this.signature = signature;
        }
    }

    /** Owned purchases by token. */
    private static final Map<String, Owned> owned = new LinkedHashMap<>();

    /** A test's own call: the store holds a purchase of sku (type "inapp" or "subs") for packageName. */
    public static synchronized void recordPurchase(String packageName, String sku, String type, String token,
            String signature) {
        String data = "{\"packageName\":\"" + packageName + "\",\"productId\":\"" + sku + "\",\"purchaseToken\":\""
                + token + "\",\"purchaseState\":0}";
        owned.put(token, new Owned(packageName, sku, type, token, data, signature));
    }

    /** Forgets every purchase (a test's own call). */
    public static synchronized void clearPurchases() {
        owned.clear();
    }

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type)) ? RESULT_OK
                    : RESULT_BILLING_UNAVAILABLE;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", RESULT_ERROR);
            return answer;
        }

        // The continuation token is ignored, and every match comes back in one answer with no
        // INAPP_CONTINUATION_TOKEN key, where the store may split results into pages.
        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> skus = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
            synchronized (InAppBillingService.class) {
                for (Owned purchase : owned.values()) {
                    if (purchase.packageName.equals(packageName) && purchase.type.equals(type)) {
                        skus.add(purchase.sku);
                        data.add(purchase.data);
                        signatures.add(purchase.signature);
                    }
                }
            }
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", RESULT_OK);
            answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return answer;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            synchronized (InAppBillingService.class) {
                Owned purchase = owned.get(purchaseToken);
                if (purchase == null || !purchase.packageName.equals(packageName)) {
                    return RESULT_ITEM_NOT_OWNED;
                }
                owned.remove(purchaseToken);
                return RESULT_OK;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
