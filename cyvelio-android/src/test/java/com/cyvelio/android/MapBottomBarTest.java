/*
 * Scripts a one-button bottom tool bar through ToolBarData's engine calls, then opens the map and
 * has the engine create the bar. It checks that the footer becomes visible and that a tap on the
 * button's label parent records the engine's push call. EngineScript supplies the scripted answers
 * and records every engine call as "Class.method[args]" text.
 */
package com.cyvelio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.cyvelio.android.map.MainMapActivity;
import com.cyvelio.android.mvc.ToolBarData;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The engine gives the map its bottom tool bar: it shows over the map, and a tap on its button goes back to the engine. */
@RunWith(RobolectricTestRunner.class)
public class MapBottomBarTest {
    @Test
    public void theMapShowsTheEnginesBottomBarAndATapReachesTheEngine() throws Exception {
        // These scripted answers must be in place before startToMap and createView, because the
        // bar is built from them when the engine creates it.
        EngineScript.when(ToolBarData.class, "jniGetPlacement", 1);
        EngineScript.when(ToolBarData.class, "jniGetButtonsCount", 1);
        EngineScript.when(ToolBarData.class, "jniGetButtonLabel", "Recenter");
        EngineScript.when(ToolBarData.class, "jniButtonIsEnabled", true);
        MainMapActivity map = EnginePlayer.startToMap();
        EnginePlayer.call(ToolBarData.class, "createView", 5L);
        // Three idle passes let the queued creation work run through to the footer's views.
        for (int i = 0; i < 3; i++) EnginePlayer.idle();

        View footer = map.findViewById(R.id.footer);
        assertEquals(View.VISIBLE, footer.getVisibility());
        ArrayList<View> recenter = new ArrayList<>();
        // findViewsWithText with FIND_VIEWS_WITH_TEXT matches case-insensitively, so the scripted
        // label "Recenter" is found under "RECENTER".
        footer.findViewsWithText(recenter, "RECENTER", View.FIND_VIEWS_WITH_TEXT);
        ((View) recenter.get(0).getParent()).performClick();
        EnginePlayer.idle();
        // Expected arguments are the view id 5 passed to createView and button index 0, the only
        // button.
        assertTrue(EngineScript.calls.toString(), EngineScript.calls.contains("ToolBarData.jniDidPushButton[5, 0]"));
    }
}
