/*
 * Checks the pager screen with bottom tabs against scripted engine answers. Each of the two pages
 * gets its own list view id, and the list texts are chosen by that id, so the rows of the two
 * pages can be told apart. The header answers give the update-maps header with one enabled button.
 * The test reads the texts under the pager, presses the new-maps button, and taps the second tab.
 * It then looks for both presses among the recorded calls.
 */
package com.cyvelio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.cyvelio.android.mvc.GenericPagerActivity;
import com.cyvelio.android.mvc.GenericPagerActivityData;
import com.cyvelio.android.mvc.UIGenericViewData;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The engine's pager with bottom tabs: each page shows its list, the first its new maps header whose button goes to the engine; a tapped tab tells the engine the page changed. */
@RunWith(RobolectricTestRunner.class)
public class GenericPagerTest {
    @Test
    public void theTabsShowThePagesAndATapChangesThePage() throws Exception {
        EngineScript.when(GenericPagerActivityData.class, "jniGetPagesCount", 2);
        EngineScript.when(GenericPagerActivityData.class, "jniGetDisplayType",
                GenericPagerActivityData.TPagerDisplayType.kPDTBottomTabs.ordinal());
        // The second argument is the page index, giving list id 50 for page 0 and 51 for page 1.
        EngineScript.when(GenericPagerActivityData.class, "jniGetListViewId", arguments -> 50L + (Integer) arguments[1]);
        EngineScript.when(UIGenericViewData.class, "JNIGetChaptersCount", 1);
        EngineScript.when(UIGenericViewData.class, "JNIGetItemsCount", 1);
        // The first argument is the list view id: 50 shows Installed map, any other id Map to
        // download.
        EngineScript.when(UIGenericViewData.class, "JNIGetSimpleText",
                arguments -> (Long) arguments[0] == 50L ? "Installed map" : "Map to download");
        // the first page's header: the engine's count of new maps and its button to get them
        EngineScript.when(UIGenericViewData.class, "JNIHasHeader", true);
        EngineScript.when(UIGenericViewData.class, "JNIGetHeaderType", UIGenericViewData.THeaderType.EHTUpdateMaps.ordinal());
        EngineScript.when(UIGenericViewData.class, "JNIGetHeaderTitle", "2 new maps");
        EngineScript.when(UIGenericViewData.class, "JNIGetHeaderButtonsCount", 1);
        EngineScript.when(UIGenericViewData.class, "JNIGetHeaderButtonLabel", "Update");
        EngineScript.when(UIGenericViewData.class, "JNIHeaderButtonIsEnabled", true);
        EnginePlayer.startToMap();
        EnginePlayer.call(GenericPagerActivityData.class, "createView", 1L, 44L, false);
        GenericPagerActivity screen = EnginePlayer.openStarted(GenericPagerActivity.class);
        for (int i = 0; i < 3; i++) EnginePlayer.idle();

        List<String> texts = new ArrayList<>();
        EngineExample.collect(screen.findViewById(R.id.pager), texts);
        // containsAll leaves order and repeats open, because the header answers are not tied to
        // one list id.
        assertTrue(texts.toString(), texts.containsAll(List.of("2 new maps", "Update", "Installed map", "Map to download")));
        // This press is only checked later, after the tab tap and the idle passes that follow it.
        screen.findViewById(R.id.new_maps_button).performClick();

        ViewGroup tabs = screen.findViewById(R.id.tab_controller_layout);
        // There is one tab for each scripted page.
        assertEquals(2, tabs.getChildCount());
        tabs.getChildAt(1).performClick();
        for (int i = 0; i < 3; i++) EnginePlayer.idle();
        assertTrue(EngineScript.called(UIGenericViewData.class, "JNIDidTapTapHeaderButton"));
        // Tapping the tab at index 1 is expected to report page 1 of pager view 44.
        assertTrue(EngineScript.calls.toString(), EngineScript.calls.contains("GenericPagerActivityData.jniDidChangePage[44, 1]"));
    }
}
