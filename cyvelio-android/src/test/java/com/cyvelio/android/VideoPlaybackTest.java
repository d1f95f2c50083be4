/*
 * Creates the engine's video view with handle 52 and checks that the player loads the scripted
 * path and is in its started state. It then releases the same handle and expects the activity to
 * finish.
 */
package com.cyvelio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.VideoView;

import com.cyvelio.android.mvc.VideoPlaybackActivity;
import com.cyvelio.android.mvc.VideoPlaybackViewData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

/** The engine's recorded video plays from the path it gives; the engine's release closes the player. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlaybackTest {
    @Test
    public void theEnginesVideoPlaysUntilItIsReleased() throws Exception {
        EngineScript.when(VideoPlaybackViewData.class, "jniGetVideoPath", "file:///sdcard/DCIM/trip.mp4");
        EnginePlayer.startToMap();
        EnginePlayer.call(VideoPlaybackViewData.class, "createView", 1L, 52L);
        VideoPlaybackActivity player = EnginePlayer.openStarted(VideoPlaybackActivity.class);
        VideoView video = player.findViewById(R.id.video);
        assertEquals("file:///sdcard/DCIM/trip.mp4", shadowOf(video).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

        // The release carries handle 52 from creation; the idle rounds let the close that the
        // release posts run before the check.
        EnginePlayer.call(VideoPlaybackViewData.class, "releaseVideoPlaybackView", 52L);
        for (int i = 0; i < 3; i++) EnginePlayer.idle();
        assertTrue(player.isFinishing());
    }
}
