/*
 * Tests the licence purchase screen together with a local in-app billing service. bindStore
 * registers the service with the test application, so the screen's bind for the billing intent
 * reaches it, and gives the test its own client for reading purchases. The purchase record is
 * cleared after every test. The tests cover a buy that the service answers without payment, a buy
 * with no bound service, and an owned purchase that is kept until the engine reports it valid.
 */
package com.cyvelio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.InAppBillingService;
import com.cyvelio.android.engine.Native;
import com.cyvelio.android.mvc.GenericLicensesBuyActivity;
import com.cyvelio.android.mvc.GenericLicensesBuyData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Buying a licence: the engine opens the offer and asks for the item; the billing service answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class LicencesBuyTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void forgetPurchases() {
        // Purchases are recorded through static calls, so without this they would carry over into
        // the next test.
        InAppBillingService.clearPurchases();
    }

    private IInAppBillingService bindStore() {
        Intent bind = new Intent(InAppBillingService.ACTION_BIND).setPackage(InAppBillingService.PACKAGE);
        InAppBillingService store = new InAppBillingService();
        // Robolectric hands this binder to any bindService call whose intent matches bind,
        // reporting the given component name.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(InAppBillingService.PACKAGE, InAppBillingService.class.getName()), store.onBind(bind));
        // The test's own client wraps a binder from a second onBind call on the same service
        // object.
        return IInAppBillingService.Stub.asInterface(store.onBind(bind));
    }

    private GenericLicensesBuyActivity openOffer() throws Exception {
        EnginePlayer.startToMap();
        EnginePlayer.call(GenericLicensesBuyActivity.class, "createView", 1L, 7L);
        return EnginePlayer.openStarted(GenericLicensesBuyActivity.class);
    }

    private String shownDialogMessage() throws Exception {
        // Runs up to 50 idle passes and stops as soon as any dialog exists. The message is then
        // read from the platform's standard message view.
        for (int i = 0; i < 50 && ShadowDialog.getLatestDialog() == null; i++) {
            EnginePlayer.idle();
        }
        assertNotNull("a dialog is shown", ShadowDialog.getLatestDialog());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void theEnginesBuyRequestIsAnsweredUnpaid() throws Exception {
        bindStore();
        EngineScript.when(GenericLicensesBuyData.class, "jniGetName", "Maps Pro");
        EngineScript.when(GenericLicensesBuyData.class, "jniGetSubmitButtonLabel", "Buy");
        GenericLicensesBuyActivity offer = openOffer();
        assertEquals("Maps Pro", ((TextView) offer.findViewById(R.id.licenseName)).getText().toString());

        // The user's push goes to the engine, which asks for the item.
        ViewGroup buttons = offer.findViewById(R.id.buyButtonLayout);
        // The buy button is taken as the last child of the button layout.
        buttons.getChildAt(buttons.getChildCount() - 1).performClick();
        for (int i = 0; i < 5; i++) EnginePlayer.idle();
        assertTrue(EngineScript.called(GenericLicensesBuyData.class, "jniDidPushBuyButton"));

        // The engine asks for the item through Native.BuyItem. The error dialog expected below is
        // the result of the service answering unpaid.
        EnginePlayer.call(Native.class, "BuyItem", "maps.pro", false);

        assertEquals(app.getString(R.string.eNStrError), shownDialogMessage());
    }

    @Test
    public void withoutABillingServiceTheBuyReportsItUnavailable() throws Exception {
        // No bindStore here, so nothing answers the screen's bind.
        GenericLicensesBuyActivity offer = openOffer();

        // buyItem is called directly, without a request from the engine.
        offer.buyItem("maps.pro", false);

        assertEquals(app.getString(R.string.eStrBillingServiceUnavailable), shownDialogMessage());
    }

    @Test
    public void anOwnedPurchaseIsConsumedOnlyAfterTheEngineValidatesIt() throws Exception {
        IInAppBillingService store = bindStore();
        InAppBillingService.recordPurchase(app.getPackageName(), "maps.pro", "inapp", "token-1", "signature-1");
        EnginePlayer.startToMap();

        // The shop connects: the owned purchase goes to the engine, which has not validated it.
        EnginePlayer.call(Native.class, "OnShopConnectionStatusChanged", true);
        for (int i = 0; i < 20; i++) EnginePlayer.idle();
        // After the connection and 20 idle passes the purchase is still listed, so it has not been
        // consumed yet.
        assertEquals(1, store.getPurchases(3, app.getPackageName(), "inapp", null)
                .getStringArrayList("INAPP_PURCHASE_ITEM_LIST").size());

        // Validation completes for maps.pro; after the idle passes the purchase list must be
        // empty.
        EnginePlayer.call(Native.class, "OnTransactionValidationCompleted", "maps.pro", 0, true);
        for (int i = 0; i < 20; i++) EnginePlayer.idle();
        assertTrue(store.getPurchases(3, app.getPackageName(), "inapp", null)
                .getStringArrayList("INAPP_PURCHASE_ITEM_LIST").isEmpty());
    }
}
