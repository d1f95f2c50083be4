package com.cyvelio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.media.AudioManager;

import com.cyvelio.android.sound.SoundManager;
import com.cyvelio.android.sound.session.SoundSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioManager;

/**
 * Before a prompt the engine asks for the audio focus: an exclusive request takes it for a while, a permanent loss
 * gives it back, and a refused request is reported to the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioFocusTest {
    @Test
    public void theEnginesFocusIsTakenGivenBackAndARefusalReported() throws Exception {
        // Bluetooth is an install-time permission the manifest asks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH);
        EnginePlayer.startToMap();
        EngineScript.play(SoundSession.class);
        ShadowAudioManager audio = shadowOf((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE));

        EnginePlayer.call(SoundSession.class, "RequestFocus", AudioManager.STREAM_MUSIC, 0, true, 0);
        ShadowAudioManager.AudioFocusRequest request = audio.getLastAudioFocusRequest();
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE, request.durationHint);

        request.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertNotNull(audio.getLastAbandonedAudioFocusRequest());
        assertFalse(EngineScript.called(SoundSession.class, "notifyAudioFocusError"));

        audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        EnginePlayer.call(SoundSession.class, "RequestFocus", AudioManager.STREAM_MUSIC, 0, false, 0);
        for (int i = 0; i < 3; i++) EnginePlayer.idle();
        assertTrue(EngineScript.calls.toString(), EngineScript.called(SoundSession.class, "notifyAudioFocusError"));
    }

    @Test
    public void aRequestToASessionThatIsNotStartedIsReportedAsAnError() throws Exception {
        EnginePlayer.startToMap();
        EngineScript.play(SoundSession.class);
        // The session is not started (its start failed, or the program is closing: both end in release).
        SoundManager.getInstance().getSoundSession().release();

        EnginePlayer.call(SoundSession.class, "RequestFocus", AudioManager.STREAM_MUSIC, 0, false, 0);
        EnginePlayer.call(SoundSession.class, "AbandonFocus");
        for (int i = 0; i < 3; i++) EnginePlayer.idle();
        assertTrue(EngineScript.calls.toString(), EngineScript.called(SoundSession.class, "notifyAudioFocusError"));
    }
}
