/*
 * Opens a shared link through NavigationReceiver before the map exists and follows it to the
 * engine. The receiver finishes at once, leaves AppUtils.executeAction set and starts the map
 * activity. Once that activity is opened, the flag is cleared and the engine receives the same
 * URI. A second test checks that an https mail attachment link, which is not a content URI, still
 * makes the receiver finish.
 */
package com.cyvelio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.cyvelio.android.app.NavigationReceiver;
import com.cyvelio.android.engine.Native;
import com.cyvelio.android.map.MapActivity;
import com.cyvelio.android.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A magicearth:// link opened while the program is not running starts it, and goes to the engine once the map is ready. */
@RunWith(RobolectricTestRunner.class)
public class SharedLinkTest {
    @Test
    public void aLinkStartsTheProgramAndRunsWhenTheMapIsReady() throws Exception {
        EnginePlayer.prepareDevice();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("magicearth://?navigate_home"));
        NavigationReceiver receiver = Robolectric.buildActivity(NavigationReceiver.class, link).setup().get();

        assertTrue(receiver.isFinishing());
        assertTrue("held until the map is ready", AppUtils.executeAction);
        Intent started = shadowOf(receiver).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), started.getComponent().getClassName());

        EngineScript.play(Native.class);
        // Opening the started intent builds the map; the flag must already be cleared when this
        // returns.
        EnginePlayer.openMap(started);
        assertFalse("run at mapReady", AppUtils.executeAction);
        // Five idle passes let the held action reach the engine.
        for (int i = 0; i < 5; i++) EnginePlayer.idle();
        assertTrue(EngineScript.calls.contains("Native.JNIHandleIntentURI[magicearth://?navigate_home]"));
    }

    @Test
    public void aMailAttachmentLinkThatIsNotContentClosesTheReceiver() throws Exception {
        EnginePlayer.prepareDevice();
        EnginePlayer.crashesEndWithTheTest();
        Uri mail = Uri.parse("https://mail.google.com/me@gmail.com/message_attachment_external/0/route.kml?part=1");
        NavigationReceiver receiver = Robolectric.buildActivity(NavigationReceiver.class, new Intent(Intent.ACTION_VIEW, mail)).setup().get();
        assertTrue(receiver.isFinishing());
    }
}
