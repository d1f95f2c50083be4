package com.cyvelio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.webkit.WebView;

import com.cyvelio.android.egl.GEMEgl;
import com.cyvelio.android.engine.Native;
import com.cyvelio.android.notifications.NotificationsWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import javax.microedition.khronos.egl.EGLConfig;

/**
 * The engine's notice page (a page of its own web server on this device) opens on a device whose GPU passed the
 * probe; the page's close command closes it; the user's back goes back to the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsWebViewTest {
    @Test
    public void theEnginesNoticeOpensAndClosesOnItsCommand() throws Exception {
        EnginePlayer.startToMap();
        EngineScript.play(Native.class);
        // This host has no OpenGL: the notice stays closed.
        EnginePlayer.call(Native.class, "onWebLBSLoadURL", "http://127.0.0.1:8080/notice.html");
        for (int i = 0; i < 3; i++) EnginePlayer.idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // A device whose OpenGL ES 2 context the engine got.
        GEMEgl egl = Native.getGEMEgl();
        ReflectionHelpers.setField(egl, "initialized", true);
        ReflectionHelpers.setField(egl, "config", new EGLConfig() { });
        EnginePlayer.call(Native.class, "onWebLBSLoadURL", "http://127.0.0.1:8080/notice.html");
        ActivityController<NotificationsWebViewActivity> opened = EnginePlayer.openStartedController(NotificationsWebViewActivity.class);
        NotificationsWebViewActivity notice = opened.get();
        WebView page = (WebView) ((android.view.ViewGroup) notice.findViewById(R.id.web_view_container)).getChildAt(0);
        assertEquals("http://127.0.0.1:8080/notice.html", shadowOf(page).getLastLoadedUrl());

        notice.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        for (int i = 0; i < 3; i++) EnginePlayer.idle();
        assertTrue(EngineScript.called(Native.class, "JNIWebLBSNotifyBrowserClosed"));

        shadowOf(page).getWebViewClient().onLoadResource(page, "http://127.0.0.1:8080/?command=Close");
        assertTrue(notice.isFinishing());
    }
}
