/*
 * Opens the engine's generic web view with handle 21 and takes the object the activity registered
 * as the page's "Android" JavaScript interface. The tests then call that object as page script
 * would. One test checks that pushed data reaches the engine unchanged. The other checks that
 * alert and confirm, called from another thread, each show their own application-window dialog.
 */
package com.cyvelio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.WindowManager;

import com.cyvelio.android.engine.Native;
import com.cyvelio.android.mvc.GenericWebViewActivity;
import com.cyvelio.android.mvc.GenericWebViewData;
import com.cyvelio.android.web.WebAppInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The engine's web page: what the page pushes through its JavaScript bridge ("Android") reaches the engine. */
@RunWith(RobolectricTestRunner.class)
public class WebViewBridgeTest {
    @Test
    public void thePagesDataReachesTheEngine() throws Exception {
        WebAppInterface bridge = openThePagesBridge();
        bridge.pushData("{\"favourite\":\"home\"}");
        for (int i = 0; i < 3; i++) EnginePlayer.idle();
        assertTrue(EngineScript.calls.toString(), EngineScript.calls.contains("Native.JNISetWebAppData[{\"favourite\":\"home\"}]"));
    }

    /** The page's alert and confirm, called on the bridge's own thread as a page calls them, show over the page. */
    @Test
    public void thePagesAlertAndConfirmShowOverThePage() throws Exception {
        WebAppInterface bridge = openThePagesBridge();

        Dialog alert = shownFromTheBridgeThread(() -> bridge.showAlert("Help", "Saved"));
        Dialog confirm = shownFromTheBridgeThread(() -> bridge.showConfirm("Help", "Delete?"));
        for (Dialog dialog : new Dialog[] {alert, confirm}) {
            assertTrue(dialog != null && dialog.isShowing());
            assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION, dialog.getWindow().getAttributes().type);
        }
        // Two different dialog objects show that the confirm neither reused nor replaced the
        // alert's dialog.
        assertTrue(alert != confirm);
    }

    /** The engine opens its web page; the page's JavaScript bridge. */
    private static WebAppInterface openThePagesBridge() throws Exception {
        EnginePlayer.startToMap();
        EngineScript.play(Native.class);
        EnginePlayer.call(GenericWebViewData.class, "createView", 1L, 21L, "about:blank", "Help");
        GenericWebViewActivity page = EnginePlayer.openStarted(GenericWebViewActivity.class);
        // getJavascriptInterface returns the object the page's view registered under that name,
        // here the bridge the activity created.
        return (WebAppInterface) shadowOf(page.getWebView()).getJavascriptInterface("Android");
    }

    private static Dialog shownFromTheBridgeThread(Runnable call) throws Exception {
        // join waits for the bridge call to return; the idle afterwards runs what the call posted
        // to the main looper, where the dialog is shown, before the latest dialog is read.
        Thread bridgeThread = new Thread(call, "JavaBridge");
        bridgeThread.start();
        bridgeThread.join();
        EnginePlayer.idle();
        return ShadowDialog.getLatestDialog();
    }
}
