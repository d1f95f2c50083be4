/*
 * Makes a speech engine the device's default, then follows one spoken prompt through the program.
 * The engine asks for a sentence, the text-to-speech object held by the sound manager speaks it at
 * volume 0.6, and the end of the utterance is reported back as a finished notice. Each engine call
 * is followed by idle rounds, so the work it posts on the main looper runs before the checks.
 */
package com.cyvelio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;

import com.cyvelio.android.engine.Native;
import com.cyvelio.android.sound.SoundManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

/** Navigating, the engine has a turn spoken: the speech engine says it, and its end goes back to the engine. */
@RunWith(RobolectricTestRunner.class)
public class VoicePromptTest {
    @Test
    public void theEnginesPromptIsSpokenAndItsEndReported() throws Exception {
        // The device's speech engine: installed, and the default.
        Application app = RuntimeEnvironment.getApplication();
        // The speech package is registered as an installed system app with a service that answers
        // the text-to-speech intent, and it is named the default synthesizer, so TextToSpeech has
        // an engine to bind to.
        PackageInfo tts = new PackageInfo();
        tts.packageName = "com.google.android.tts";
        tts.applicationInfo = new ApplicationInfo();
        tts.applicationInfo.packageName = tts.packageName;
        tts.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(app.getPackageManager()).installPackage(tts);
        ComponentName service = new ComponentName(tts.packageName, "com.google.android.tts.Service");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        IntentFilter filter = new IntentFilter(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, filter);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.TTS_DEFAULT_SYNTH, tts.packageName);
        EnginePlayer.startToMap();
        // The TextToSpeech instance is read from the player's m_Talker field by reflection,
        // because its init listener and its spoken text are read through its shadow.
        TextToSpeech speech = ReflectionHelpers.getField(SoundManager.getInstance().getTTSPlayer(), "m_Talker");
        // The device's speech service is ready.
        shadowOf(speech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        for (int i = 0; i < 5; i++) EnginePlayer.idle();
        EngineScript.play(Native.class);

        EnginePlayer.call(Native.class, "JNICallback_TTS_OnPlayerSpeak", "In 300 m turn right", 3, 7);
        for (int i = 0; i < 3; i++) EnginePlayer.idle();
        ShadowTextToSpeech shadow = shadowOf(speech);
        assertEquals("In 300 m turn right", shadow.getLastSpokenText());
        assertEquals(0.6f, ShadowTextToSpeech.getLastParams().getFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME), 0.001f);

        // onDone is called by hand with the utterance id "TURN_INSTRUCTION", as the speech service
        // would call it once speaking ends; the finished notice is checked by name only.
        shadow.getUtteranceProgressListener().onDone("TURN_INSTRUCTION");
        for (int i = 0; i < 3; i++) EnginePlayer.idle();
        assertTrue(EngineScript.calls.toString(), EngineScript.called(Native.class, "JNITTSPlayerNotifyFinished"));
    }
}
