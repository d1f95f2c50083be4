package com.cyvelio.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.cyvelio.android.engine.Native;
import com.cyvelio.android.mvc.GenericWebViewActivity;
import com.cyvelio.android.mvc.GenericWebViewData;
import com.cyvelio.android.web.WebAppInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The engine's web page: what the page pushes through its JavaScript bridge ("Android") reaches the engine. */
@RunWith(RobolectricTestRunner.class)
public class WebViewBridgeTest {
    @Test
    public void thePagesDataReachesTheEngine() throws Exception {
        EnginePlayer.startToMap();
        EngineScript.play(Native.class);
        EnginePlayer.call(GenericWebViewData.class, "createView", 1L, 21L, "about:blank", "Help");
        GenericWebViewActivity page = EnginePlayer.openStarted(GenericWebViewActivity.class);

        WebAppInterface bridge = (WebAppInterface) shadowOf(page.getWebView()).getJavascriptInterface("Android");
        bridge.pushData("{\"favourite\":\"home\"}");
        for (int i = 0; i < 3; i++) EnginePlayer.idle();
        assertTrue(EngineScript.calls.toString(), EngineScript.calls.contains("Native.JNISetWebAppData[{\"favourite\":\"home\"}]"));
    }
}
