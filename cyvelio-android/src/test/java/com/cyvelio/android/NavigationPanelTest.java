/*
 * Drives NavigationViewData's engine callbacks against the map's navigation panel. Creation with
 * id 33 shows the scripted turn, distance and unit. An update re-reads the instruction, and
 * release hides the panel. A second case gives the panel two ADAS images and checks, with the main
 * looper's clock, that the warning's foreground is set and then cleared 250 ms later.
 */
package com.cyvelio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvelio.android.map.MainMapActivity;
import com.cyvelio.android.mvc.NavigationViewData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Navigating: the engine opens the turn-by-turn panel on the map, updates it and closes it. */
@RunWith(RobolectricTestRunner.class)
public class NavigationPanelTest {
    @Test
    public void theTurnByTurnPanelShowsTheEnginesNextTurn() throws Exception {
        // A one-element array lets the scripted lambda return a value the case changes later while
        // the captured variable stays effectively final.
        final String[] instruction = { "Turn left onto Main Street" };
        EngineScript.when(NavigationViewData.class, "jniHasNavigationPanel", true);
        EngineScript.when(NavigationViewData.class, "jniGetContentType", NavigationViewData.TNavigationPanelContentType.kNPCTNavInfo.ordinal());
        EngineScript.when(NavigationViewData.class, "jniGetTurnInstruction", arguments -> instruction[0]);
        EngineScript.when(NavigationViewData.class, "jniGetDistanceToNextTurn", "300");
        EngineScript.when(NavigationViewData.class, "jniGetDistanceToNextTurnUnit", "m");
        MainMapActivity map = EnginePlayer.startToMap();

        EnginePlayer.call(NavigationViewData.class, "createView", 33L);
        for (int i = 0; i < 3; i++) EnginePlayer.idle();
        View panel = map.findViewById(R.id.navigationPanel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("Turn left onto Main Street", ((TextView) panel.findViewById(R.id.turn_instruction)).getText().toString());
        assertEquals("300", ((TextView) panel.findViewById(R.id.turn_distance)).getText().toString());
        assertEquals("m", ((TextView) panel.findViewById(R.id.turn_distance_unit)).getText().toString());

        // Only the scripted answer changes; the panel shows it only after the didUpdateNavInfo
        // callback below.
        instruction[0] = "Keep right";
        EnginePlayer.call(NavigationViewData.class, "didUpdateNavInfo", 33L);
        for (int i = 0; i < 3; i++) EnginePlayer.idle();
        assertEquals("Keep right", ((TextView) panel.findViewById(R.id.turn_instruction)).getText().toString());

        // After release the same panel view is expected to be GONE, not removed, since it is still
        // read through the earlier reference.
        EnginePlayer.call(NavigationViewData.class, "releaseView", 33L);
        for (int i = 0; i < 3; i++) EnginePlayer.idle();
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void twoAdasUpdatesFlashTheWarningAtItsPace() throws Exception {
        // Starts at zero so the panel is created with no ADAS images; the count is raised only
        // before the updates.
        final int[] adasImages = { 0 };
        EngineScript.when(NavigationViewData.class, "jniHasNavigationPanel", true);
        EngineScript.when(NavigationViewData.class, "jniGetContentType", NavigationViewData.TNavigationPanelContentType.kNPCTNavInfo.ordinal());
        EngineScript.when(NavigationViewData.class, "jniGetAdasImagesCount", arguments -> adasImages[0]);
        MainMapActivity map = EnginePlayer.startToMap();
        EnginePlayer.call(NavigationViewData.class, "createView", 34L);
        for (int i = 0; i < 3; i++) EnginePlayer.idle();

        // two images: one flashes over the other, hidden on the first tick 250 ms after the update
        adasImages[0] = 2;
        EnginePlayer.call(NavigationViewData.class, "didUpdateAdasInfo", 34L);
        // Two updates in a row are sent before any idling; the flash is expected to keep its own
        // pace rather than restart with each update.
        EnginePlayer.call(NavigationViewData.class, "didUpdateAdasInfo", 34L);
        // Runs only tasks already due, so the first state, with a foreground drawn, is checked
        // before any delay passes.
        ShadowLooper.idleMainLooper();
        ImageView adas = map.findViewById(R.id.adas_image);
        assertNotNull(adas.getForeground());
        // Advancing the clock 250 ms runs the delayed flash tick that clears the foreground.
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        assertNull(adas.getForeground());
    }
}
