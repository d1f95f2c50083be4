/*
 * Scripts an elevation view of two sections, a profile and a climbs table, and has the engine
 * create it in the main map's slider. It then checks the header title, the table's cells, a sort
 * by a tapped column and the report of a tapped elevation button. The climbs come from a 2 by 5
 * array that the item-label script indexes by row and column.
 */
package com.cyvelio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvelio.android.elevation.SortableClimbTableView;
import com.cyvelio.android.map.MainMapActivity;
import com.cyvelio.android.mvc.ElevationViewData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The engine opens a route's elevation profile in the slider: its title, its elevation buttons and its climbs
 * table, which sorts by a tapped column; a tapped button goes back to the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class ElevationProfileTest {
    @Test
    public void theProfileShowsTheEnginesSectionsAndSortsTheClimbs() throws Exception {
        String[][] climbs = { { "Cat 2", "Col A", "2.4 km", "300 - 520 m", "9%" }, { "Cat 4", "Hill B", "0.8 km", "80 - 120 m", "5%" } };
        EngineScript.when(ElevationViewData.class, "jniGetTitle", "Elevation");
        EngineScript.when(ElevationViewData.class, "jniGetSectionsCount", 2);
        // The scripted lambdas read their index from arguments[1]: section 0 is type 1, titled
        // Profile, and section 1 is type 2, titled Climbs; item labels also take the column from
        // arguments[2].
        EngineScript.when(ElevationViewData.class, "jniGetSectionType", arguments -> (Integer) arguments[1] == 0 ? 1 : 2);
        EngineScript.when(ElevationViewData.class, "jniGetSectionTitle", arguments -> (Integer) arguments[1] == 0 ? "Profile" : "Climbs");
        EngineScript.when(ElevationViewData.class, "jniGetStartElevation", "Departure 80 m");
        EngineScript.when(ElevationViewData.class, "jniGetClimbDetailsColumnsCount", 5);
        EngineScript.when(ElevationViewData.class, "jniGetClimbDetailsColumnLabel",
                arguments -> new String[] { "Rating", "Start/End", "Length", "Elevation", "Grade" }[(Integer) arguments[1]]);
        EngineScript.when(ElevationViewData.class, "jniGetClimbDetailsRowsCount", 2);
        EngineScript.when(ElevationViewData.class, "jniGetClimbDetailsItemLabel", arguments -> climbs[(Integer) arguments[1]][(Integer) arguments[2]]);
        MainMapActivity map = EnginePlayer.startToMap();
        EnginePlayer.call(ElevationViewData.class, "createView", 47L);
        for (int i = 0; i < 3; i++) EnginePlayer.idle();

        assertEquals("Elevation", ((TextView) map.findViewById(R.id.header_title_fragment)).getText().toString());
        ViewGroup table = (ViewGroup) find(map.getWindow().getDecorView(), SortableClimbTableView.class);
        // Cells come out header first, then each row from left to right, in the order of the
        // climbs array.
        assertEquals(Arrays.asList("Rating", "Start/End", "Length", "Elevation", "Grade", "Cat 2", "Col A", "2.4 km",
                "300 - 520 m", "9%", "Cat 4", "Hill B", "0.8 km", "80 - 120 m", "5%"), texts(table));
        ((ViewGroup) table.getChildAt(0)).getChildAt(2).performClick();
        assertEquals("Hill B", texts(table.getChildAt(1)).get(1));

        ArrayList<View> found = new ArrayList<>();
        map.getWindow().getDecorView().findViewsWithText(found, "Departure 80 m", View.FIND_VIEWS_WITH_TEXT);
        // The tap on the start-elevation text reaches the engine with view id 47 and button index
        // 0.
        found.get(0).performClick();
        for (int i = 0; i < 3; i++) EnginePlayer.idle();
        assertTrue(EngineScript.calls.toString(), EngineScript.calls.contains("ElevationViewData.jniOnPushButton[47, 0]"));
    }

    /**
     * Depth-first search that returns the view itself or its first descendant of the given type,
     * visiting children in index order, or null when none matches.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        EngineExample.collect(view, texts);
        return texts;
    }
}
