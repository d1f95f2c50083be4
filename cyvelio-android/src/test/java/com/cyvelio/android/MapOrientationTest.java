/*
 * Starts the map in a landscape configuration with the display rotated 90 degrees. It checks that
 * the engine receives orientation 0, never 1, from the recorded JNISetOrientation calls.
 */
package com.cyvelio.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Surface;

import com.cyvelio.android.engine.Native;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplay;

/** A phone (portrait by nature) held sideways when the map starts: the engine is told the natural orientation. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class MapOrientationTest {
    @Test
    public void theEngineGetsTheNaturalOrientationNotTheCurrentShape() throws Exception {
        // The rotation is set before the map starts, so whatever orientation the map reads on
        // start-up already sees the sideways display.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        EngineScript.play(Native.class);
        EnginePlayer.startToMap();
        // Recording is switched on before startToMap so the start-up orientation call is captured.
        assertTrue(EngineScript.calls.toString(), EngineScript.calls.contains("Native.JNISetOrientation[0]"));
        assertFalse(EngineScript.calls.contains("Native.JNISetOrientation[1]"));
    }
}
