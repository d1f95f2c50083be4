/*
 * Plays engine sounds through Robolectric's media shadows and checks that each sound's end is
 * reported to the engine. An MP3 prompt passes through a registered extractor track and a
 * pass-through decoder, while a PCM tone is written straight to the audio track. Every byte
 * written to a track is added to the written counter. The tests cover a normal prompt, a prompt
 * after a decoder failure, a release during a write, and a raw tone.
 */
package com.cyvelio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaFormat;

import com.cyvelio.android.engine.Native;
import com.cyvelio.android.sound.SoundManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

/** The engine's own sounds (a recorded prompt file, a raw tone): played through the device, their end reported back. */
@RunWith(RobolectricTestRunner.class)
public class SoundPlayerTest {
    /**
     * Counts the bytes written to any audio track during one test; each test gets a fresh
     * instance, so the count starts at 0.
     */
    private final AtomicInteger written = new AtomicInteger();

    private void startWithSpeaker() throws Exception {
        // The listener is added before the app starts, so every write is counted.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> written.addAndGet(data.length));
        EngineScript.play(Native.class);
        EnginePlayer.startToMap();
    }

    /** Half a minute at most: on a slow machine the first prompt's decoder thread loads the media classes first. */
    private void idleUntilCalled(String method) throws Exception {
        // Stops as soon as the engine has been told about the method; 600 passes bound the wait.
        for (int i = 0; i < 600 && !EngineScript.called(Native.class, method); i++) EnginePlayer.idle();
    }

    /** The prompt file the engine wrote, and the device's extractor track for it. */
    private File writePrompt() throws Exception {
        File prompt = new File(RuntimeEnvironment.getApplication().getCacheDir(), "prompt.mp3");
        // One byte is enough, since the file only has to exist at the path; the sound data comes
        // from the extractor track.
        Files.write(prompt.toPath(), new byte[1]);
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_MPEG, 16000, 1);
        // KEY_DURATION is in microseconds, so 100_000 is 0.1 s.
        format.setLong(MediaFormat.KEY_DURATION, 100_000);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 32000);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 512);
        // The track's 1024 sample bytes are what the decoder passes on, and therefore what reaches
        // the audio track.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(prompt.getPath()), format, new byte[1024]);
        return prompt;
    }

    @Test
    public void anMp3PromptIsDecodedToItsEndAndReportedFinished() throws Exception {
        File prompt = writePrompt();
        // The device's decoder for the prompt.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_MPEG, new ShadowMediaCodec.CodecConfig(512, 512, (in, out) -> out.put(in)));
        startWithSpeaker();

        EnginePlayer.call(Native.class, "JNICallback_MP3_OnPlayerPlay", prompt.getPath(), AudioManager.STREAM_MUSIC, 5);
        idleUntilCalled("JNIMP3PlayerNotifyFinished");
        assertTrue(EngineScript.calls.toString(), EngineScript.called(Native.class, "JNIMP3PlayerNotifyFinished"));
        assertEquals(1024, written.get());
        assertFalse((Boolean) EnginePlayer.call(Native.class, "JNICallback_MP3_IsPlaying"));
    }

    @Test
    public void anMp3PromptStillPlaysAfterOneFailedToDecode() throws Exception {
        File prompt = writePrompt();
        // The device's decoder fails on the first prompt, then works again.
        AtomicBoolean failing = new AtomicBoolean(true);
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_MPEG, new ShadowMediaCodec.CodecConfig(512, 512, (in, out) -> {
            if (failing.get()) throw new IllegalStateException("decoder error");
            out.put(in);
        }));
        startWithSpeaker();
        // Cleared so the wait below sees this prompt's end and not an earlier call.
        EngineScript.calls.clear();

        EnginePlayer.call(Native.class, "JNICallback_MP3_OnPlayerPlay", prompt.getPath(), AudioManager.STREAM_MUSIC, 5);
        idleUntilCalled("JNIMP3PlayerNotifyFinished");
        // A prompt whose decoder threw must still report its end.
        assertTrue(EngineScript.calls.toString(), EngineScript.called(Native.class, "JNIMP3PlayerNotifyFinished"));
        failing.set(false);
        EngineScript.calls.clear();

        EnginePlayer.call(Native.class, "JNICallback_MP3_OnPlayerPlay", prompt.getPath(), AudioManager.STREAM_MUSIC, 5);
        idleUntilCalled("JNIMP3PlayerNotifyFinished");
        assertTrue(EngineScript.calls.toString(), EngineScript.called(Native.class, "JNIMP3PlayerNotifyFinished"));
        // Only the second prompt produced samples, so the count is exactly the track's 1024 bytes.
        assertEquals(1024, written.get());
        // The calls are kept across tests: a later test waits for its own prompt's end.
        EngineScript.calls.clear();
    }

    @Test
    public void anMp3PromptReleasedWhileBeingWrittenKeepsItsTrackUntilTheWriteEnds() throws Exception {
        // The first decoded piece takes a while to be written; the player is released meanwhile.
        File prompt = writePrompt();
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_MPEG, new ShadowMediaCodec.CodecConfig(512, 512, (in, out) -> out.put(in)));
        CountDownLatch writing = new CountDownLatch(1);
        LinkedBlockingQueue<Integer> trackStates = new LinkedBlockingQueue<>();
        // Only the first write is held. It opens the latch, waits 300 ms inside the write, then
        // records the track's state; later writes return at once.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            if (writing.getCount() == 0) return;
            writing.countDown();
            LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(300));
            trackStates.add(track.getState());
        });
        startWithSpeaker();
        EngineScript.calls.clear();

        EnginePlayer.call(Native.class, "JNICallback_MP3_OnPlayerPlay", prompt.getPath(), AudioManager.STREAM_MUSIC, 5);
        // Idles until the decoding thread is inside its first write.
        for (int i = 0; i < 600 && writing.getCount() > 0; i++) EnginePlayer.idle();
        assertEquals(0, writing.getCount());
        // The release happens while that write is parked; the track must still be initialized when
        // the write resumes.
        SoundManager.getInstance().getMp3Player().release();
        // Waits up to 10 s for the state recorded after the pause.
        assertEquals(Integer.valueOf(AudioTrack.STATE_INITIALIZED), trackStates.poll(10, TimeUnit.SECONDS));
        idleUntilCalled("JNIMP3PlayerNotifyFinished");
        assertTrue(EngineScript.calls.toString(), EngineScript.called(Native.class, "JNIMP3PlayerNotifyFinished"));
        EngineScript.calls.clear();
    }

    @Test
    public void aPcmToneIsWrittenAndItsEndReported() throws Exception {
        startWithSpeaker();
        // 0.1 s of 16 kHz mono 16-bit sound.
        EnginePlayer.call(Native.class, "JNICallback_PCM_OnPlayerPlay", new byte[3200], AudioManager.STREAM_MUSIC, 1, 16000, 100, 5);
        idleUntilCalled("JNIPCMPlayerNotifyFinished");
        assertTrue(EngineScript.calls.toString(), EngineScript.called(Native.class, "JNIPCMPlayerNotifyFinished"));
        // Every byte of the tone reaches the audio track, and the player no longer reports playing
        // afterwards.
        assertEquals(3200, written.get());
        assertFalse(SoundManager.getInstance().getPCMPlayer().isPlaying());
    }
}
