package com.cyvelio.android;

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
        assertTrue((Boolean) EnginePlayer.call(Native.class, "AddDownloadID", id));

        EnginePlayer.call(Native.class, "RequestStatusNotification");
        String running = "Native.JNINotifyDownloadStatus[" + id + ", 2, 512, 2048]";
        for (int i = 0; i < 50 && !EngineScript.calls.contains(running); i++) EnginePlayer.idle();
        assertTrue(EngineScript.calls.toString(), EngineScript.calls.contains(running));

        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        request.setBytesSoFar(2048);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        EnginePlayer.idle();
        assertTrue(EngineScript.calls.toString(), EngineScript.calls.contains("Native.JNINotifyDownloadStatus[" + id + ", 4, 2048, 2048]"));
    }
}
