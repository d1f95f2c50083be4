package com.cyvelio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvelio.android.map.MainMapActivity;
import com.cyvelio.android.util.GEMError;
import com.cyvelio.android.widgets.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/**
 * A Wikipedia page opens in the program's browser screen (as its mobile page, online); the user follows a link, and
 * Back goes back through the pages seen before it leaves them to the screen; cancelling a page's loading closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewHistoryTest {
    @Test
    public void aWikiPageOpensAndBackWalksItsHistory() throws Exception {
        MainMapActivity map = EnginePlayer.startToMap();
        WebViewActivity.openWikiWebView(map, "https://en.wikipedia.org/wiki/Alps");
        WebViewActivity screen = EnginePlayer.openStarted(WebViewActivity.class);
        assertEquals("Wikipedia", screen.getTitle().toString());
        WebView page = (WebView) ((ViewGroup) screen.findViewById(R.id.web_view_container)).getChildAt(0);
        ShadowWebView browser = shadowOf(page);
        assertEquals("https://en.m.wikipedia.org/wiki/Alps", browser.getLastLoadedUrl());

        WebViewClient client = browser.getWebViewClient();
        client.onPageFinished(page, "https://en.m.wikipedia.org/wiki/Alps");
        client.onPageFinished(page, "https://en.m.wikipedia.org/wiki/Mont_Blanc");
        assertTrue(back(page, KeyEvent.ACTION_DOWN));
        assertEquals("https://en.m.wikipedia.org/wiki/Alps", browser.getLastLoadedUrl());
        client.onPageFinished(page, "https://en.m.wikipedia.org/wiki/Alps");
        assertFalse(back(page, KeyEvent.ACTION_DOWN));

        // A page loads with its progress shown; the user cancels it, which closes the screen (result: cancelled).
        client.onPageStarted(page, "https://en.m.wikipedia.org/wiki/Matterhorn", null);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        progress.cancel();
        EnginePlayer.idle();
        assertTrue(screen.isFinishing());
        assertEquals(GEMError.KCancel.intValue, shadowOf(screen).getResultCode());
    }

    /** The Back key as the page's key listener gets it. */
    private static boolean back(WebView page, int action) {
        View.OnKeyListener keys = ReflectionHelpers.getField(
                ReflectionHelpers.callInstanceMethod(View.class, page, "getListenerInfo"), "mOnKeyListener");
        return keys.onKey(page, KeyEvent.KEYCODE_BACK, new KeyEvent(action, KeyEvent.KEYCODE_BACK));
    }
}
