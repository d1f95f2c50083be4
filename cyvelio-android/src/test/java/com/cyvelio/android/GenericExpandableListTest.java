/*
 * Covers views the engine marks expandable. A normal one opens as GenericExpandableListActivity,
 * shows only the chapters the engine reports as expanded, and reports row taps as view, chapter
 * and row. A tap on a closed chapter opens it and scrolls its rows into view. A view with the
 * resizable-list style opens instead as a GEMExpandableListView inside the map activity. Header
 * and filter updates sent after that view is released leave the map without such a list.
 */
package com.cyvelio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.cyvelio.android.map.MainMapActivity;
import com.cyvelio.android.mvc.GenericActivity;
import com.cyvelio.android.mvc.GenericExpandableListActivity;
import com.cyvelio.android.mvc.JNI_Callbacks;
import com.cyvelio.android.mvc.UIGenericViewData;
import com.cyvelio.android.widgets.GEMExpandableListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An expandable view from the engine opens as the expandable list, its chapters as the engine left them; a chapter's
 * tap opens it with its rows in view. A resizable one opens in the slider over the map.
 */
@RunWith(RobolectricTestRunner.class)
public class GenericExpandableListTest {
    @Test
    public void theEnginesChaptersOpenAsItSaysAndAChildTapReachesIt() throws Exception {
        EngineScript.when(UIGenericViewData.class, "JNIIsExpandable", true);
        EngineScript.when(UIGenericViewData.class, "JNIGetChaptersCount", 2);
        EngineScript.when(UIGenericViewData.class, "JNIGetChapterTitle", arguments -> "Country " + arguments[1]);
        // arguments[1] is the chapter index, passed as an Integer. Only chapter 1 starts open.
        EngineScript.when(UIGenericViewData.class, "JNIIsChapterExpanded", arguments -> (Integer) arguments[1] == 1);
        EngineScript.when(UIGenericViewData.class, "JNIGetItemsCount", 2);
        EngineScript.when(UIGenericViewData.class, "JNIGetSimpleText", arguments -> "Region " + arguments[1] + "." + arguments[2]);
        EngineScript.when(UIGenericViewData.class, "JNIHasHeader", true);
        EngineScript.when(UIGenericViewData.class, "JNIGetHeaderButtonsCount", 1);
        // The alignment travels as the enum's ordinal.
        EngineScript.when(UIGenericViewData.class, "JNIGetHeaderButtonsAlignment", UIGenericViewData.THeaderButtonsAlignment.EHBAJustify.ordinal());
        EnginePlayer.startToMap();
        EnginePlayer.call(GenericActivity.class, "startGenericActivity", 1L, 43L);
        GenericExpandableListActivity screen = EnginePlayer.openStarted(GenericExpandableListActivity.class);
        for (int i = 0; i < 3; i++) EnginePlayer.idle();

        ExpandableListView list = screen.findViewById(R.id.generic_activity_expandable_list);
        List<String> texts = new ArrayList<>();
        EngineExample.collect(list, texts);
        // Chapter 0 stays closed, so only chapter 1's two rows follow the titles.
        assertEquals(Arrays.asList("Country 0", "Country 1", "Region 1.0", "Region 1.1"), texts);

        // Position 3 counts both titles and the first row of chapter 1, so it is Region 1.1.
        list.performItemClick(list.getChildAt(3), 3, list.getItemIdAtPosition(3));
        for (int i = 0; i < 3; i++) EnginePlayer.idle();
        // The call carries view 43, chapter 1 and row 1.
        assertTrue(EngineScript.calls.toString(), EngineScript.calls.contains("UIGenericViewData.JNIOnTap[43, 1, 1]"));

        // the header's image button sits in its horizontal row; its tap reaches the engine
        ((ViewGroup) screen.findViewById(R.id.header_horizontal_container)).getChildAt(0).performClick();
        // No idle is run before this check, so the header tap must reach the engine at once.
        assertTrue(EngineScript.calls.toString(), EngineScript.calls.contains("UIGenericViewData.JNIDidTapTapHeaderButton[43, 0]"));
    }

    @Test
    public void aGroupTapOpensItAndBringsItsRowsIntoView() throws Exception {
        EngineScript.when(UIGenericViewData.class, "JNIIsExpandable", true);
        // Twelve closed chapters of three rows each, more than fit on the screen.
        EngineScript.when(UIGenericViewData.class, "JNIGetChaptersCount", 12);
        EngineScript.when(UIGenericViewData.class, "JNIGetChapterTitle", arguments -> "Country " + arguments[1]);
        EngineScript.when(UIGenericViewData.class, "JNIIsChapterExpanded", false);
        EngineScript.when(UIGenericViewData.class, "JNIHasHeader", false);
        EngineScript.when(UIGenericViewData.class, "JNIGetItemsCount", 3);
        EngineScript.when(UIGenericViewData.class, "JNIGetSimpleText", arguments -> "Region " + arguments[1] + "." + arguments[2]);
        EnginePlayer.startToMap();
        EnginePlayer.call(GenericActivity.class, "startGenericActivity", 1L, 44L);
        GenericExpandableListActivity screen = EnginePlayer.openStarted(GenericExpandableListActivity.class);
        for (int i = 0; i < 3; i++) EnginePlayer.idle();

        // the screen shows 9 closed chapters; the 8th one's rows would open below the screen's end
        ExpandableListView list = screen.findViewById(R.id.generic_activity_expandable_list);
        // Position 7 is Country 7, since every chapter above it is closed.
        list.performItemClick(list.getChildAt(7), 7, list.getItemIdAtPosition(7));
        for (int i = 0; i < 3; i++) EnginePlayer.idle();
        List<String> texts = new ArrayList<>();
        EngineExample.collect(list, texts);
        // The first visible texts start at Country 7 followed by its three rows, so the list has
        // scrolled them into view.
        assertEquals(Arrays.asList("Country 7", "Region 7.0", "Region 7.1", "Region 7.2"), texts.subList(0, 4));
    }

    @Test
    public void anExpandableResizableListOpensInTheSliderAndAChildTapReachesTheEngine() throws Exception {
        // The style travels as the enum's ordinal.
        EngineScript.when(UIGenericViewData.class, "JNIGetStyleType", UIGenericViewData.TViewStyle.EVSResizableList.ordinal());
        EngineScript.when(UIGenericViewData.class, "JNIIsExpandable", true);
        EngineScript.when(UIGenericViewData.class, "JNIGetChaptersCount", 1);
        EngineScript.when(UIGenericViewData.class, "JNIIsChapterExpanded", true);
        EngineScript.when(UIGenericViewData.class, "JNIGetItemsCount", 2);
        MainMapActivity map = EnginePlayer.startToMap();
        // No activity is opened for this style. The list is looked up in the map activity itself.
        EnginePlayer.call(GenericActivity.class, "startGenericActivity", 1L, 81L);
        for (int i = 0; i < 3; i++) EnginePlayer.idle();
        EnginePlayer.call(JNI_Callbacks.class, "JNICallback_didUpdateAllItems", 81L);
        for (int i = 0; i < 3; i++) EnginePlayer.idle();

        ExpandableListView list = map.findViewById(R.id.list_view);
        // The class name in the message shows which list type was found when the check fails.
        assertTrue(list.getClass().getName(), list instanceof GEMExpandableListView);
        // the list's header views come first, then the chapter, then its rows
        list.performItemClick(null, list.getHeaderViewsCount() + 2, 0);
        for (int i = 0; i < 3; i++) EnginePlayer.idle();
        assertTrue(EngineScript.calls.toString(), EngineScript.calls.contains("UIGenericViewData.JNIOnTap[81, 0, 1]"));
    }

    @Test
    public void theEnginesHeaderAndFilterUpdatesForAClosedSliderListAreDropped() throws Exception {
        EngineScript.when(UIGenericViewData.class, "JNIGetStyleType", UIGenericViewData.TViewStyle.EVSResizableList.ordinal());
        EngineScript.when(UIGenericViewData.class, "JNIIsExpandable", true);
        EngineScript.when(UIGenericViewData.class, "JNIGetChaptersCount", 1);
        EngineScript.when(UIGenericViewData.class, "JNIGetItemsCount", 2);
        MainMapActivity map = EnginePlayer.startToMap();
        EnginePlayer.call(GenericActivity.class, "startGenericActivity", 1L, 82L);
        for (int i = 0; i < 3; i++) EnginePlayer.idle();
        // Releases view 82 before the updates below arrive for it.
        EnginePlayer.call(JNI_Callbacks.class, "JNICallback_releaseGenericView", 82L);
        for (int i = 0; i < 3; i++) EnginePlayer.idle();
        // the other tests' views open as screens
        EngineScript.when(UIGenericViewData.class, "JNIGetStyleType", UIGenericViewData.TViewStyle.EVSNormal.ordinal());

        // All three updates name the released view 82.
        EnginePlayer.call(JNI_Callbacks.class, "JNICallback_didUpdateHeader", 82L);
        EnginePlayer.call(JNI_Callbacks.class, "JNICallback_didUpdateFilterHint", 82L);
        EnginePlayer.call(JNI_Callbacks.class, "JNICallback_didUpdateFilterIcon", 82L);
        for (int i = 0; i < 3; i++) EnginePlayer.idle();
        // No list_view in the map means none of the updates reopened the slider list for view 82.
        assertNull(map.findViewById(R.id.list_view));
    }
}
