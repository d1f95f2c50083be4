/*
 * Starts the engine's own downloads through DownloadMapNow, sets their state on the download
 * manager's shadow requests, and checks what the engine is told through JNINotifyDownloadStatus.
 * The first test follows one download from running to successful: a status request reports its
 * progress, and the completion broadcast reports its end. The second test checks how the download
 * manager's states are translated, and that AddDownloadID refuses an id the manager never issued.
 */
package com.cyvelio.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;

import com.cyvelio.android.engine.Native;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

/** The engine follows its map download: asked for, the progress goes to it; done, the download's success. */
@RunWith(RobolectricTestRunner.class)
public class DownloadStatusTest {
    @Test
    public void theDownloadsProgressAndEndReachTheEngine() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EnginePlayer.startToMap();
        long id = (Long) EnginePlayer.call(Native.class, "DownloadMapNow", "https://maps.example/alps.map",
                app.getFilesDir() + "/maps/alps.map", "alps", "Alps", "", true, false);
        EngineScript.play(Native.class);
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(id));
        request.setStatus(DownloadManager.STATUS_RUNNING);
        request.setBytesSoFar(512);
        request.setTotalSize(2048);
        // The id is one the download manager issued, so AddDownloadID accepts it; compare 999 in
        // the other test.
        assertTrue((Boolean) EnginePlayer.call(Native.class, "AddDownloadID", id));

        EnginePlayer.call(Native.class, "RequestStatusNotification");
        String running = "Native.JNINotifyDownloadStatus[" + id + ", 2, 512, 2048]";
        // The report arrives asynchronously, so the test idles until it appears, gives up after 50
        // passes and lets the assertion below list the calls.
        for (int i = 0; i < 50 && !EngineScript.calls.contains(running); i++) EnginePlayer.idle();
        assertTrue(EngineScript.calls.toString(), EngineScript.calls.contains(running));

        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        request.setBytesSoFar(2048);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        EnginePlayer.idle();
        // Success arrives as state 4, though DownloadManager.STATUS_SUCCESSFUL is 8, with bytes so
        // far equal to the total: 2048 of 2048.
        assertTrue(EngineScript.calls.toString(), EngineScript.calls.contains("Native.JNINotifyDownloadStatus[" + id + ", 4, 2048, 2048]"));
    }

    /**
     * The download manager's states as the engine hears them (pending 1, paused 3, failed 0), and an id that the
     * download manager does not know is not followed.
     */
    @Test
    public void statesAndUnknownIds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EnginePlayer.startToMap();
        EngineScript.play(Native.class);
        EngineScript.calls.clear(); // the other test's calls, in this same sandbox
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Each download gets one state, and the engine's codes differ from the download manager's:
        // pending 1 stays 1, paused 4 becomes 3, and failed 16 becomes 0.
        int[] states = {DownloadManager.STATUS_PENDING, DownloadManager.STATUS_PAUSED, DownloadManager.STATUS_FAILED};
        long[] ids = new long[states.length];
        for (int i = 0; i < states.length; i++) {
            ids[i] = (Long) EnginePlayer.call(Native.class, "DownloadMapNow", "https://maps.example/m" + i + ".map",
                    app.getFilesDir() + "/maps/m" + i + ".map", "m" + i, "Map " + i, "", true, false);
            ((ShadowDownloadManager.ShadowRequest) Shadow.extract(shadowOf(manager).getRequest(ids[i]))).setStatus(states[i]);
        }
        // The download manager never issued 999, so the id is refused and, as the last assertion
        // checks, never reported.
        assertFalse((Boolean) EnginePlayer.call(Native.class, "AddDownloadID", 999L));
        assertTrue((Boolean) EnginePlayer.call(Native.class, "AddDownloadID", ids[0]));

        EnginePlayer.call(Native.class, "RequestStatusNotification");
        // Waits with sleeps rather than idle passes, at most 50 times 20 ms, about one second,
        // until four status reports have been recorded.
        for (int i = 0; i < 50 && EngineScript.calls.stream().filter(c -> c.startsWith("Native.JNINotifyDownloadStatus")).count() < 4; i++) {
            Thread.sleep(20);
        }
        assertTrue(EngineScript.calls.stream().anyMatch(c -> c.startsWith("Native.JNINotifyDownloadStatus[" + ids[0] + ", 1,")));
        assertTrue(EngineScript.calls.toString(), EngineScript.calls.stream().anyMatch(c -> c.startsWith("Native.JNINotifyDownloadStatus[" + ids[1] + ", 3,")));
        assertTrue(EngineScript.calls.stream().anyMatch(c -> c.startsWith("Native.JNINotifyDownloadStatus[" + ids[2] + ", 0,")));
        // The comma after the id keeps this from matching a longer id that starts with 999.
        assertFalse(EngineScript.calls.stream().anyMatch(c -> c.startsWith("Native.JNINotifyDownloadStatus[999,")));
    }
}
