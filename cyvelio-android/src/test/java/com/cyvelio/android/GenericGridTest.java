/*
 * Checks the grid screen against scripted answers: a grid of two columns with one chapter of three
 * cells. The engine starts generic view 78, and the test reads the cell texts and then taps the
 * second cell.
 */
package com.cyvelio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.cyvelio.android.mvc.GenericActivity;
import com.cyvelio.android.mvc.GenericGridActivity;
import com.cyvelio.android.mvc.UIGenericViewData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The engine's grid view opens as the grid screen with its cells; a tapped cell goes back to the engine. */
@RunWith(RobolectricTestRunner.class)
public class GenericGridTest {
    @Test
    public void theEnginesGridShowsItsCellsAndReportsTheTap() throws Exception {
        EngineScript.when(UIGenericViewData.class, "JNIIsGrid", true);
        EngineScript.when(UIGenericViewData.class, "JNIGetNumColumns", 2);
        EngineScript.when(UIGenericViewData.class, "JNIGetChaptersCount", 1);
        EngineScript.when(UIGenericViewData.class, "JNIGetItemsCount", 3);
        // The third argument is the item index, so the cells read Cell 0, Cell 1 and Cell 2.
        EngineScript.when(UIGenericViewData.class, "JNIGetSimpleText", arguments -> "Cell " + arguments[2]);
        EnginePlayer.startToMap();
        EnginePlayer.call(GenericActivity.class, "startGenericActivity", 1L, 78L);
        GenericGridActivity screen = EnginePlayer.openStarted(GenericGridActivity.class);
        for (int i = 0; i < 3; i++) EnginePlayer.idle();
        List<String> texts = new ArrayList<>();
        EngineExample.collect(screen.getWindow().getDecorView(), texts);
        assertEquals(Arrays.asList("Cell 0", "Cell 1", "Cell 2"), texts);

        GridView grid = screen.findViewById(R.id.generic_grid_view);
        // Position 1 is the second cell, and the tap is expected as view 78, chapter 0, item 1.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        for (int i = 0; i < 3; i++) EnginePlayer.idle();
        assertTrue(EngineScript.calls.toString(), EngineScript.calls.contains("UIGenericViewData.JNIOnTap[78, 0, 1]"));
    }
}
