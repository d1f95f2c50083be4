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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

/** The engine follows its map download: a status pass reports it running, its completion reports it done. */
@RunWith(RobolectricTestRunner.class)
public class DownloadStatusTest {
    @Test
    public void theEngineHearsTheDownloadRunAndFinish() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EnginePlayer.startToMap();
        EngineScript.play(Native.class);
        long id = (Long) EnginePlayer.call(Native.class, "DownloadMapNow", "https://maps.example/alps.map",
                app.getFilesDir() + "/maps/alps.map", "alps", "Alps", "", true, false);
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager.ShadowRequest download = Shadow.extract(shadowOf(manager).getRequest(id));
        download.setStatus(DownloadManager.STATUS_RUNNING);
        download.setBytesSoFar(512);
        download.setTotalSize(2048);

        EnginePlayer.call(Native.class, "RequestStatusNotification");
        for (int i = 0; i < 50 && !EngineScript.called(Native.class, "JNINotifyDownloadStatus"); i++) {
            Thread.sleep(20);
        }
        assertTrue(EngineScript.calls.toString(), EngineScript.calls.contains("Native.JNINotifyDownloadStatus[" + id + ", 2, 512, 2048]"));

        download.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        download.setBytesSoFar(2048);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        EnginePlayer.idle();
        assertTrue(EngineScript.calls.toString(), EngineScript.calls.contains("Native.JNINotifyDownloadStatus[" + id + ", 4, 2048, 2048]"));
    }
}
