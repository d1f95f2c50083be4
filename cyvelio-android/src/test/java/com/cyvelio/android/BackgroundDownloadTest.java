/*
 * Checks both ends of a map download. The engine's DownloadMapNow entry point must hand exactly
 * one request to the download manager and return a non-negative id. A click on the download
 * manager's notification, delivered as a broadcast, must then start the map activity.
 */
package com.cyvelio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;

import com.cyvelio.android.engine.Native;
import com.cyvelio.android.map.MapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A map download the engine asks for goes to the download manager; its notification opens this program. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundDownloadTest {
    @Test
    public void theEnginesDownloadIsQueuedAndItsNotificationOpensTheProgram() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EnginePlayer.startToMap();

        long id = (Long) EnginePlayer.call(Native.class, "DownloadMapNow", "https://maps.example/europe.map",
                app.getFilesDir() + "/maps/europe.map", "europe", "Europe", "", true, false);
        assertTrue(id >= 0);
        DownloadManager manager = (DownloadManager) app.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());

        // Drops the activities started while reaching the map, so the next started activity is the
        // one the click opens.
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED));
        EnginePlayer.idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), started.getComponent().getClassName());
    }
}
