/*
 * Replaces the microphone with a source that returns full blocks of the byte 7 after a 5 ms pause.
 * It starts a recording through the engine's callback and idles until the finished notice captures
 * the recorded bytes. It then checks that start and finish were reported and that no error was.
 */
package com.cyvelio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvelio.android.engine.Native;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.Arrays;

/** The engine records the user's voice for a while: the microphone's samples, when the time is up, go back to it. */
@RunWith(RobolectricTestRunner.class)
public class VoiceRecorderTest {
    @Test
    public void theRecordingEndsAtItsTimeAndReachesTheEngine() throws Exception {
        // The microphone: the user speaking, a block of samples every few milliseconds.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    // An interrupted read returns 0 bytes, so a recorder that interrupts its
                    // reading thread gets an empty read rather than an exception.
                    return 0;
                }
                Arrays.fill(audioData, offsetInBytes, offsetInBytes + sizeInBytes, (byte) 7);
                return sizeInBytes;
            }
        });
        byte[][] recorded = new byte[1][];
        EngineScript.when(Native.class, "JNIVoiceRecorderNotifyFinished", arguments -> recorded[0] = (byte[]) arguments[0]);
        EnginePlayer.startToMap();

        EnginePlayer.call(Native.class, "JNICallback_VoiceRecorder_Start", 16000, 1, 1);
        for (int i = 0; i < 40 && recorded[0] == null; i++) EnginePlayer.idle();
        assertTrue(EngineScript.called(Native.class, "JNIVoiceRecorderNotifyStart"));
        assertTrue(EngineScript.calls.toString(), recorded[0] != null && recorded[0].length > 0);
        // The last byte being 7 shows that the bytes from the microphone's reads reached the
        // engine, up to the end of the buffer.
        assertEquals(7, recorded[0][recorded[0].length - 1]);
        assertTrue(!EngineScript.called(Native.class, "JNIVoiceRecorderNotifyError"));
    }
}
