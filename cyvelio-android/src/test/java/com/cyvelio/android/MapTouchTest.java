/*
 * Dispatches raw touch events to the map's MapTextureView, found by walking the window's view
 * tree. It checks that a press and a lift are passed straight to JNIUpdateMapControl with action
 * codes 0 and 2. It also checks that the two moves produce no engine call of action 1 and are
 * instead held in the map's touch handler, where only the latest position remains.
 */
package com.cyvelio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cyvelio.android.egl.MapTextureView;
import com.cyvelio.android.engine.Native;
import com.cyvelio.android.map.MainMapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The user's finger on the map goes to the engine: a press and a lift at once; a one-finger move is held back for
 * the engine to read when it draws (the last position only).
 */
@RunWith(RobolectricTestRunner.class)
public class MapTouchTest {
    @Test
    public void pressAndLiftReachTheEngineAndAMoveWaitsForIt() throws Exception {
        MainMapActivity map = EnginePlayer.startToMap();
        EngineScript.play(Native.class);
        View surface = find(map.getWindow().getDecorView());
        long now = SystemClock.uptimeMillis();

        // All events share downTime now, and their event times step by 10 ms, so they read as one
        // gesture.
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 200, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 110, 205, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 120, 210, 0));
        for (int i = 0; i < 3; i++) EnginePlayer.idle();
        // Arguments are action 0 (down), 0, then the press point x=100, y=200.
        assertTrue(EngineScript.calls.toString(), EngineScript.calls.contains("Native.JNIUpdateMapControl[0, 0, 100, 200]"));
        assertFalse(EngineScript.calls.toString(), EngineScript.calls.toString().contains("JNIUpdateMapControl[1,"));
        // After moves to (110, 205) and (120, 210), the stored event holds only the last one,
        // prefixed with 0.
        assertEquals("0, 120, 210", map.touchHandler.getCurrentTouchEvent());

        surface.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, 120, 210, 0));
        for (int i = 0; i < 3; i++) EnginePlayer.idle();
        // The lift at (120, 210) arrives as action 2 with the lift point.
        assertTrue(EngineScript.calls.contains("Native.JNIUpdateMapControl[2, 0, 120, 210]"));
    }

    /**
     * Depth-first search that returns the first MapTextureView in child order, or null when the
     * subtree holds none.
     */
    private static View find(View view) {
        if (view instanceof MapTextureView) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
