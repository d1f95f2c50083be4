/*
 * Wraps a bound in-app billing service (API version 3) behind setup, purchase, inventory and
 * consume calls that report through listeners. startSetup binds the service, and once it connects
 * and confirms in-app support it sets mSetupDone, which the purchase, inventory and consume calls
 * check first through checkSetupDone. Those three calls take a single shared slot with
 * flagStartAsync and give it back with endAsyncOperation. Inventory and consume run their remote
 * calls on a new thread and post the outcome to the main looper through mHandler, while a purchase
 * flow returns as soon as the buy screen is started. dispose unbinds and sets mDisposed, so that
 * late connections and posted results are dropped.
 */
package com.cyvelio.android.licenses.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.cyvelio.android.logging.GEMLog;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * In-app billing (version 3) over the platform's billing service, bound with the action
 * com.android.vending.billing.InAppBillingService.BIND. One asynchronous operation at a time: a purchase flow stays
 * in progress until the caller has the activity result and calls endAsyncOperation(). Purchases are not verified
 * here (GEMApplication hands them to the engine, Native.validateTransaction).
 */
public class IabHelper {
    // Response codes of the billing service
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

    // The helper's own codes
    public static final int IABHELPER_ERROR_BASE = -1000;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;
    public static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;

    // Keys of the billing service's answers
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    /**
     * Passed to the service as the itemType argument and stored in each Purchase built from the
     * owned-items query, so one inventory can hold both kinds.
     */
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    /**
     * Sent with every service call, and isBillingSupported answers for this version in particular.
     */
    private static final int API_VERSION = 3;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * The application context, so the binding made here does not hold on to the activity the
     * helper was created from.
     */
    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Bound to the main looper, so inventory and consume results reach their listeners on the main
     * thread even though they are computed on worker threads.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog;
    /**
     * Becomes true only in onServiceConnected, after in-app support is confirmed; dispose clears
     * it, and that lets startSetup run again.
     */
    private boolean mSetupDone;
    /**
     * Set by dispose and reset by startSetup; a connection or posted result that arrives while it
     * is true never reaches a listener.
     */
    private boolean mDisposed;
    /**
     * Decided once during setup; it gates subscription purchases and the subscription half of the
     * inventory query.
     */
    private boolean mSubscriptionsSupported;
    /**
     * Together with mAsyncOperation, this forms the one-operation guard; the operation name serves
     * only in messages.
     */
    private boolean mAsyncInProgress;
    private String mAsyncOperation = "";
    /**
     * Null until the service connects, and cleared again on disconnect or dispose.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;

    /** base64PublicKey: the app's licence key, kept for the purchase data's signatures. */
    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public boolean setupDone() {
        return mSetupDone;
    }

    /**
     * Binds the billing service and checks that it supports in-app items; the listener hears the outcome on the
     * main thread. No service, or a service without billing, is BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // A second setup while one is done throws; after dispose the flag is false, so setup may
        // run again on the same helper.
        if (mSetupDone) throw new IllegalStateException("IAB helper is already set up.");
        mDisposed = false;
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the service reference is dropped, and mSetupDone stays true, so later calls
                // pass checkSetupDone without a connected service.
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The service bound before a dispose can still connect afterwards; this return
                // keeps such a connection from reaching the listener.
                if (mDisposed) return;
                mService = IInAppBillingService.Stub.asInterface(service);
                IabResult result;
                if (mService == null) {
                    result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
                } else {
                    try {
                        String packageName = mContext.getPackageName();
                        // In-app support is required for setup to succeed; subscription support is
                        // asked only after it, and a negative answer there just leaves
                        // subscriptions off without failing setup.
                        int response = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
                        if (response != BILLING_RESPONSE_RESULT_OK) {
                            result = new IabResult(response, "Error checking for billing v3 support.");
                        } else {
                            mSubscriptionsSupported = mService.isBillingSupported(API_VERSION, packageName,
                                    ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
                            mSetupDone = true;
                            result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
                        }
                    } catch (RemoteException e) {
                        // A remote failure during either support check leaves mSetupDone false, so
                        // later operations throw until setup succeeds.
                        result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
                    }
                }
                logDebug("Setup: " + result);
                if (listener != null) listener.onIabSetupFinished(result);
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Naming the package makes the intent explicit, which Android requires for binding a
        // service on newer releases; only that package's billing service can answer.
        serviceIntent.setPackage("com.android.vending");
        boolean bound;
        try {
            // A refused permission is handled like a failed bind, so both end in the same
            // unavailable result.
            bound = mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            bound = false;
        }
        // On a failed bind the listener is called right away on the caller's thread, whereas a
        // successful bind reports later from onServiceConnected.
        if (!bound) {
            mServiceConn = null;
            if (listener != null) {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                        "Billing service unavailable on device."));
            }
        }
    }

    /** Unbinds the service; the helper can't be used afterwards. */
    public void dispose() {
        mSetupDone = false;
        if (mServiceConn != null) {
            try {
                // unbindService throws IllegalArgumentException for a connection that is not
                // registered, and that case is only logged so that dispose still completes.
                mContext.unbindService(mServiceConn);
            } catch (IllegalArgumentException e) {
                logDebug("dispose: service was not bound");
            }
        }
        // The flag is set after the unbind, and the later null assignments make any use of the
        // service after dispose start from a clean state.
        mDisposed = true;
        mServiceConn = null;
        mService = null;
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
            String extraData) {
        launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener, extraData);
    }

    /**
     * Asks the service for the buy screen of sku and starts it for requestCode; its activity result comes back to
     * act. A refusal of the service reaches the listener at once.
     */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        checkSetupDone("launchPurchaseFlow");
        // The subscription check comes before flagStartAsync, so this early refusal has no slot to
        // give back.
        if (itemType.equals(ITEM_TYPE_SUBS) && !mSubscriptionsSupported) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE,
                    "Subscriptions are not available."), null);
            return;
        }
        // From here the slot stays taken: on success the method returns at the
        // startIntentSenderForResult call with the slot still held, and the caller frees it after
        // the activity result.
        flagStartAsync("launchPurchaseFlow");
        IabResult result;
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, itemType, extraData);
            // A bundle without a code counts as OK (see responseCode), so only a code that is
            // present and not zero leads to the failure path.
            int response = getResponseCodeFromBundle(buyIntentBundle);
            if (response == BILLING_RESPONSE_RESULT_OK) {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
                // The empty fill-in intent and the zero flags and extra flags start the pending
                // buy intent unchanged, and its result arrives in act's onActivityResult under
                // requestCode.
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            result = new IabResult(response, "Unable to buy item");
        } catch (IntentSender.SendIntentException e) {
            result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        } catch (RemoteException e) {
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
        }
        logDebug("Purchase flow of " + sku + ": " + result);
        // Every failure path frees the slot before the listener runs, so the listener may start
        // another operation at once.
        endAsyncOperation();
        if (listener != null) listener.onIabPurchaseFinished(result, null);
    }

    public void queryInventoryAsync(boolean querySkuDetails, QueryInventoryFinishedListener listener) {
        queryInventoryAsync(querySkuDetails, null, listener);
    }

    /**
     * Reads the owned purchases (in-app items, and subscriptions where supported) on a worker thread; the listener
     * hears the inventory on the main thread. Only the purchases are read: the program asks no item details.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
            final QueryInventoryFinishedListener listener) {
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        // Each query gets its own thread; the slot taken above keeps two queries from overlapping.
        new Thread(new Runnable() {
            public void run() {
                Inventory inventory = new Inventory();
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                try {
                    int response = queryPurchases(inventory, ITEM_TYPE_INAPP);
                    // Subscriptions are read only when the in-app read succeeded and setup found
                    // them supported, so the first failure code is the one reported.
                    if (response == BILLING_RESPONSE_RESULT_OK && mSubscriptionsSupported) {
                        response = queryPurchases(inventory, ITEM_TYPE_SUBS);
                    }
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        result = new IabResult(response, "Error refreshing inventory (querying owned items).");
                    }
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                }
                final IabResult finalResult = result;
                // On failure the listener gets a null inventory, and any purchases already added
                // from earlier pages are dropped.
                final Inventory finalInventory = finalResult.isSuccess() ? inventory : null;
                mHandler.post(new Runnable() {
                    public void run() {
                        // The slot is freed even after dispose, before the mDisposed check, so a
                        // helper disposed mid-query is not left marked busy.
                        endAsyncOperation();
                        if (!mDisposed && listener != null) {
                            listener.onQueryInventoryFinished(finalResult, finalInventory);
                        }
                    }
                });
            }
        }, "IabHelper-inventory").start();
    }

    /** Consumes purchase on a worker thread (so it can be bought again); the listener hears it on the main thread. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        checkSetupDone("consume");
        flagStartAsync("consume");
        new Thread(new Runnable() {
            public void run() {
                IabResult result;
                String token = purchase.getToken();
                // A missing or empty token fails with IABHELPER_MISSING_TOKEN without calling the
                // service.
                if (token == null || token.length() == 0) {
                    result = new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
                } else {
                    try {
                        int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), token);
                        result = response == BILLING_RESPONSE_RESULT_OK
                                ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
                                : new IabResult(response, "Error consuming sku " + purchase.getSku());
                    } catch (RemoteException e) {
                        result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase);
                    }
                }
                final IabResult finalResult = result;
                mHandler.post(new Runnable() {
                    public void run() {
                        endAsyncOperation();
                        if (!mDisposed && listener != null) {
                            listener.onConsumeFinished(purchase, finalResult);
                        }
                    }
                });
            }
        }, "IabHelper-consume").start();
    }

    /** Ends the asynchronous operation in progress (a purchase flow ends when its activity result is in). */
    public void endAsyncOperation() {
        logDebug("Ending async operation: " + mAsyncOperation);
        mAsyncOperation = "";
        mAsyncInProgress = false;
    }

    /** The response code of a purchase flow's result intent; no code there means OK. */
    public static int getResponseCodeFromIntent(Intent i) {
        // An intent without extras, or with extras lacking the code, counts as OK, just like a
        // bundle without it.
        return responseCode(i.getExtras() != null ? i.getExtras().get(RESPONSE_CODE) : null);
    }

    static int getResponseCodeFromBundle(Bundle b) {
        return responseCode(b != null ? b.get(RESPONSE_CODE) : null);
    }

    private static int responseCode(Object o) {
        // Absence means success here; for example an empty result bundle yields 0,
        // BILLING_RESPONSE_RESULT_OK.
        if (o == null) return BILLING_RESPONSE_RESULT_OK;
        if (o instanceof Integer) return ((Integer) o).intValue();
        // A Long is cast down to int; for example 6L gives 6 (BILLING_RESPONSE_RESULT_ERROR). Any
        // other type throws a RuntimeException to the caller.
        if (o instanceof Long) return (int) ((Long) o).longValue();
        throw new RuntimeException("Unexpected type for the response code: " + o.getClass().getName());
    }

    /**
     * Reads owned purchases page by page: each call passes the continuation token from the
     * previous page, starting from null. For example, if the first page returns a token and the
     * second returns none, there are two getPurchases calls, and the purchases of both pages end
     * up in inv.
     */
    private int queryPurchases(Inventory inv, String itemType) throws JSONException, RemoteException {
        String continueToken = null;
        do {
            Bundle ownedItems = mService.getPurchases(API_VERSION, mContext.getPackageName(), itemType, continueToken);
            int response = getResponseCodeFromBundle(ownedItems);
            // A failed page returns its code at once, while purchases from earlier pages stay in
            // inv; queryInventoryAsync then discards the whole inventory.
            if (response != BILLING_RESPONSE_RESULT_OK) return response;
            // All three lists must be present, though only the purchase data and signature lists
            // are read; if any is missing the answer counts as IABHELPER_BAD_RESPONSE.
            if (!ownedItems.containsKey(RESPONSE_INAPP_ITEM_LIST)
                    || !ownedItems.containsKey(RESPONSE_INAPP_PURCHASE_DATA_LIST)
                    || !ownedItems.containsKey(RESPONSE_INAPP_SIGNATURE_LIST)) {
                return IABHELPER_BAD_RESPONSE;
            }
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            // Purchase data and signatures are paired by index, so the signature at position i
            // belongs to the purchase data at position i.
            for (int i = 0; i < purchaseDataList.size(); ++i) {
                // A JSONException thrown here ends the whole query, and queryInventoryAsync
                // reports it as IABHELPER_BAD_RESPONSE.
                inv.addPurchase(new Purchase(itemType, purchaseDataList.get(i), signatureList.get(i)));
            }
            continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
        } while (continueToken != null && continueToken.length() > 0);
        return BILLING_RESPONSE_RESULT_OK;
    }

    private void checkSetupDone(String operation) {
        // Purchase, inventory and consume all call this first, so before setup succeeds, or after
        // dispose, they throw instead of using a null service.
        if (!mSetupDone) throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
    }

    private void flagStartAsync(String operation) {
        // A second operation while one is in progress throws and names both operations; a purchase
        // flow stays in progress until endAsyncOperation is called.
        if (mAsyncInProgress) {
            throw new IllegalStateException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
        mAsyncInProgress = true;
    }

    private void logDebug(String msg) {
        // The message text is built by the caller before this check, so only the logging itself
        // depends on mDebugLog.
        if (mDebugLog) GEMLog.debug(IabHelper.class, msg);
    }
}
