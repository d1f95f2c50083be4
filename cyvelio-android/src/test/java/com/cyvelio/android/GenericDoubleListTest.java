/*
 * Shows that a double-list screen opened by the engine builds one list for view 41 above one for
 * view 42, each with its own rows. The upper list also gets a header bar with a description line.
 * The test taps the bar's left icon and a lower row, and checks that each tap reaches the engine
 * with the right view id.
 */
package com.cyvelio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.cyvelio.android.mvc.GenericDoubleListActivity;
import com.cyvelio.android.mvc.UIGenericViewData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The engine opens two lists on one screen; each shows its own rows, and a tap in the lower one reaches its view. */
@RunWith(RobolectricTestRunner.class)
public class GenericDoubleListTest {
    @Test
    public void bothListsShowTheirRowsAndTheLowerOneReportsItsTap() throws Exception {
        EngineScript.when(UIGenericViewData.class, "JNIGetChaptersCount", 1);
        EngineScript.when(UIGenericViewData.class, "JNIGetItemsCount", 2);
        // arguments[0] is the view id, passed as a Long, and arguments[2] is the row index. So
        // view 41 row 0 gives Start 0, and any other view gives Stop plus the index.
        EngineScript.when(UIGenericViewData.class, "JNIGetSimpleText",
                arguments -> ((Long) arguments[0] == 41L ? "Start " : "Stop ") + arguments[2]);
        // the upper list carries a public transport bar: two buttons and a description line
        EngineScript.when(UIGenericViewData.class, "JNIHasHeader", arguments -> (Long) arguments[0] == 41L);
        EngineScript.when(UIGenericViewData.class, "JNIGetHeaderType", 2);
        EngineScript.when(UIGenericViewData.class, "JNIGetHeaderButtonsCount", 2);
        EngineScript.when(UIGenericViewData.class, "JNIGetHeaderDescriptionLinesCount", 1);
        EngineScript.when(UIGenericViewData.class, "JNIGetHeaderDescriptionLine", "Via Central");
        EnginePlayer.startToMap();
        // View 41 is the upper list and view 42 the lower one, as the assertions below show.
        EnginePlayer.call(GenericDoubleListActivity.class, "startActivity", 1L, 41L, 42L, 0, 0);
        GenericDoubleListActivity screen = EnginePlayer.openStarted(GenericDoubleListActivity.class);
        for (int i = 0; i < 3; i++) EnginePlayer.idle();

        ListView top = screen.findViewById(R.id.generic_activity_custom_list_top);
        ListView bottom = screen.findViewById(R.id.generic_activity_custom_list_bottom);
        assertEquals(Arrays.asList("Start 0", "Start 1"), texts(top));
        assertEquals(Arrays.asList("Stop 0", "Stop 1"), texts(bottom));

        TextView via = screen.findViewById(R.id.directions_pt_bar_description_text);
        assertEquals("Via Central", via.getText().toString());
        screen.findViewById(R.id.directions_pt_bar_left_icon).performClick();
        for (int i = 0; i < 3; i++) EnginePlayer.idle();
        // The left icon reports view 41 and header button 0.
        assertTrue(EngineScript.calls.toString(), EngineScript.calls.contains("UIGenericViewData.JNIDidTapTapHeaderButton[41, 0]"));

        // Position 1 is the second row of the lower list. It reports view 42, chapter 0 and row 1.
        bottom.performItemClick(bottom.getChildAt(1), 1, 1);
        for (int i = 0; i < 3; i++) EnginePlayer.idle();
        assertTrue(EngineScript.calls.toString(), EngineScript.calls.contains("UIGenericViewData.JNIOnTap[42, 0, 1]"));
    }

    /**
     * Collects only the rows the list has laid out as visible children.
     */
    private static List<String> texts(ListView list) {
        List<String> texts = new ArrayList<>();
        EngineExample.collect(list, texts);
        return texts;
    }
}
