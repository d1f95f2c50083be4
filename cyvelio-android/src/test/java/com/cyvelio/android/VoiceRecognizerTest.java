/*
 * Sets up a device recognizer as two package entries, a speech activity and a language-details
 * receiver, then drives voice input from end to end. After the map starts, the engine must be told
 * of the update and must get the recognizer's languages as locales. The engine's start call opens
 * the recognizer screen for a result. The result intent handed back to the map must then reach the
 * engine as its words, scores and language, which the heard holder captures for comparison after
 * the idle rounds.
 */
package com.cyvelio.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.speech.RecognizerIntent;

import com.cyvelio.android.engine.Native;
import com.cyvelio.android.map.MainMapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/** Voice input: the engine opens the device's recognizer screen, and what the user said goes back to the engine. */
@RunWith(RobolectricTestRunner.class)
public class VoiceRecognizerTest {
    private static final String RECOGNIZER = "com.google.android.googlequicksearchbox";

    /** The device recognizer's language-details receiver: it answers the ordered broadcast with its languages. */
    public static class LanguageDetails extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // getResultExtras(true) creates the result bundle when the broadcast has none, so the
            // languages are added to the ordered broadcast's result, which the sender reads.
            Bundle extras = getResultExtras(true);
            extras.putStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES, new ArrayList<>(Arrays.asList("en-US", "de-DE", "zh-Hant-TW")));
            extras.putString(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, "en-US");
        }
    }

    @Test
    public void theUsersWordsReachTheEngine() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        ComponentName screen = new ComponentName(RECOGNIZER, RECOGNIZER + ".RecognitionActivity");
        packages.addActivityIfNotPresent(screen);
        IntentFilter recognize = new IntentFilter(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        recognize.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(screen, recognize);
        ComponentName details = new ComponentName(RECOGNIZER, LanguageDetails.class.getName());
        packages.addReceiverIfNotPresent(details);
        packages.addIntentFilterForReceiver(details, new IntentFilter(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS));
        // The package entries above make the receiver resolvable; this runtime registration is
        // what delivers the broadcast to a LanguageDetails instance.
        app.registerReceiver(new LanguageDetails(), new IntentFilter(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS));
        // A one-element array holds the captured arguments, because the lambda can only assign
        // through an effectively final variable.
        Object[][] heard = new Object[1][];
        EngineScript.when(Native.class, "JNISTTVoiceRecognizerNotifyFinished", arguments -> heard[0] = arguments);
        MainMapActivity map = EnginePlayer.startToMap();
        for (int i = 0; i < 5; i++) EnginePlayer.idle();
        assertTrue(EngineScript.calls.toString(), EngineScript.called(Native.class, "JNISTTUpdated"));
        // Of the three tags the receiver lists, only en-US and de-DE come back as locales;
        // zh-Hant-TW is absent from the result.
        assertArrayEquals(new Locale[] {Locale.US, Locale.GERMANY}, (Locale[]) EnginePlayer.call(Native.class, "JNICallback_STT_GetSupportedLanguages"));

        EnginePlayer.call(Native.class, "JNICallback_STT_NotifyVoiceRecognizerStart");
        for (int i = 0; i < 3; i++) EnginePlayer.idle();
        Intent recognizer = shadowOf(map).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognizer.getAction());
        assertEquals("en-US", recognizer.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));

        // The user says where to go; the recognizer screen returns its guesses.
        Intent said = new Intent();
        said.putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("Main Street", "Maine Street")));
        said.putExtra(RecognizerIntent.EXTRA_CONFIDENCE_SCORES, new float[] {0.9f, 0.4f});
        shadowOf(map).receiveResult(recognizer, Activity.RESULT_OK, said);
        for (int i = 0; i < 3; i++) EnginePlayer.idle();
        assertArrayEquals(new String[] {"Main Street", "Maine Street"}, (String[]) heard[0][0]);
        assertArrayEquals(new float[] {0.9f, 0.4f}, (float[]) heard[0][1], 0f);
        // "eng" is the three-letter ISO language code of en-US, the preferred language the
        // receiver set.
        assertEquals("eng", heard[0][2]);
    }
}
