/*
 * Checks the map's two toolbars before and after the engine's automatic-colours notification with
 * false. The day toolbar is to end up INVISIBLE, the night one not, and ThemeManager's applicable
 * theme is to become the dark theme.
 */
package com.cyvelio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.view.View;

import com.cyvelio.android.engine.Native;
import com.cyvelio.android.map.MainMapActivity;
import com.cyvelio.android.util.ThemeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** At dusk the engine switches to night colours: the map's night toolbar takes the day one's place. */
@RunWith(RobolectricTestRunner.class)
public class NightModeTest {
    @Test
    public void theEnginesNightSwitchesTheMapsToolbar() throws Exception {
        MainMapActivity map = EnginePlayer.startToMap();
        // The initial state uses assertNotEquals, so any visibility other than INVISIBLE for day,
        // and other than VISIBLE for night, passes.
        assertNotEquals(View.INVISIBLE, map.findViewById(R.id.toolbar).getVisibility());
        assertNotEquals(View.VISIBLE, map.findViewById(R.id.toolbar_night).getVisibility());

        // The argument false is the value that selects night colours here.
        EnginePlayer.call(Native.class, "onAutomaticColorsNotification", false);
        for (int i = 0; i < 3; i++) EnginePlayer.idle();
        assertEquals(View.INVISIBLE, map.findViewById(R.id.toolbar).getVisibility());
        assertNotEquals(View.INVISIBLE, map.findViewById(R.id.toolbar_night).getVisibility());
        // The theme lookup is checked too, so views built after the switch are expected to use the
        // dark style.
        assertEquals(R.style.Theme_GEM_Dark, ThemeManager.getApplicableThemeResourceId());
    }
}
