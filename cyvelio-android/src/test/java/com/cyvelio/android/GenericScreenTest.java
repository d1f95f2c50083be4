/*
 * Checks the generic list screen's life with the engine against scripted answers. The first test
 * opens view 77 and checks, in turn, the shown rows, the search filter, the scroll shadow, a row
 * tap, a header button tap, a bottom tool bar the engine adds, and the engine's release. Each step
 * is checked through the screen's state or the matching recorded call. The second test opens view
 * 77 twice, stepping both activities through the lifecycle order Android uses. It releases the
 * newer one and checks that the older one still redraws on the engine's next update.
 */
package com.cyvelio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.cyvelio.android.mvc.GenericActivity;
import com.cyvelio.android.mvc.JNI_Callbacks;
import com.cyvelio.android.mvc.ToolBarData;
import com.cyvelio.android.mvc.UIGenericViewData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** The engine opens its generic list screen with its rows and header buttons, the user's tap goes back to it, and it releases the screen. */
@RunWith(RobolectricTestRunner.class)
public class GenericScreenTest {
    @Test
    public void theEngineOpensUpdatesAndReleasesAListScreen() throws Exception {
        EngineScript.when(UIGenericViewData.class, "JNIGetChaptersCount", 1);
        EngineScript.when(UIGenericViewData.class, "JNIGetChapterTitle", "Places");
        EngineScript.when(UIGenericViewData.class, "JNIGetItemsCount", 2);
        // The third argument is the item index, giving Row 0 and Row 1 under the chapter title
        // Places.
        EngineScript.when(UIGenericViewData.class, "JNIGetSimpleText", arguments -> "Row " + arguments[2]);
        EngineScript.when(UIGenericViewData.class, "JNISupportsFiltering", true);
        EngineScript.when(UIGenericViewData.class, "JNIHasHeader", true);
        EngineScript.when(UIGenericViewData.class, "JNIGetHeaderButtonsCount", 2);
        EnginePlayer.startToMap();
        EnginePlayer.call(GenericActivity.class, "startGenericActivity", 1L, 77L);
        GenericActivity screen = EnginePlayer.openStarted(GenericActivity.class);
        // The rows are checked only after this full update for view 77 and the three idle passes
        // that follow it.
        EnginePlayer.call(JNI_Callbacks.class, "JNICallback_didUpdateAllItems", 77L);
        for (int i = 0; i < 3; i++) EnginePlayer.idle();
        List<String> texts = new ArrayList<>();
        EngineExample.collect(screen.getWindow().getDecorView(), texts);
        assertEquals(Arrays.asList("Places", "Row 0", "Row 1"), texts);

        // the filter typed in the search bar reaches the engine
        ((EditText) screen.findViewById(R.id.gem_edit_text_search)).setText("Ro");
        for (int i = 0; i < 3; i++) EnginePlayer.idle();
        // The call carries the view id and the typed text unchanged.
        assertTrue(EngineScript.calls.toString(), EngineScript.calls.contains("UIGenericViewData.JNIDidChangeFilterValue[77, Ro]"));

        ListView list = screen.findViewById(R.id.generic_activity_custom_list);
        // while the list scrolls a shadow shows under the top bar; at rest at the top it goes
        AbsListView.OnScrollListener scroll = Shadows.shadowOf(list).getOnScrollListener();
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.generic_activity_top_container_shadow).getVisibility());
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(View.GONE, screen.findViewById(R.id.generic_activity_top_container_shadow).getVisibility());
        // Position 0 holds the chapter title Places, so position 2 is the second row. The tap is
        // therefore expected as chapter 0, item 1.
        list.performItemClick(list.getChildAt(2), 2, 2);
        for (int i = 0; i < 3; i++) EnginePlayer.idle();
        assertTrue(EngineScript.calls.toString(), EngineScript.calls.contains("UIGenericViewData.JNIOnTap[77, 0, 1]"));
        // the header's left-aligned buttons scroll in a row; a tapped one reaches the engine
        ((ViewGroup) screen.findViewById(R.id.header_horizontal_container)).getChildAt(1).performClick();
        assertTrue(EngineScript.calls.contains("UIGenericViewData.JNIDidTapTapHeaderButton[77, 1]"));

        // the engine's bottom tool bar shows in the footer, and its button's tap reaches the engine
        EngineScript.when(ToolBarData.class, "jniGetPlacement", 1);
        EngineScript.when(ToolBarData.class, "jniGetButtonsCount", 1);
        EngineScript.when(ToolBarData.class, "jniGetButtonLabel", "Sort");
        EngineScript.when(ToolBarData.class, "jniButtonIsEnabled", true);
        EnginePlayer.call(ToolBarData.class, "createView", 78L);
        for (int i = 0; i < 3; i++) EnginePlayer.idle();
        ArrayList<View> sort = new ArrayList<>();
        // findViewsWithText matches text regardless of case, so SORT finds the label Sort. The
        // click then goes to the label's parent.
        screen.findViewById(R.id.footer).findViewsWithText(sort, "SORT", View.FIND_VIEWS_WITH_TEXT);
        ((View) sort.get(0).getParent()).performClick();
        EnginePlayer.idle();
        assertTrue(EngineScript.calls.toString(), EngineScript.calls.contains("ToolBarData.jniDidPushButton[78, 0]"));

        // Releasing view 77 must finish the screen.
        EnginePlayer.call(JNI_Callbacks.class, "JNICallback_releaseGenericView", 77L);
        EnginePlayer.idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theEngineReleasesASecondScreenOfTheSameViewAndTheFirstStillGetsItsUpdates() throws Exception {
        EngineScript.when(UIGenericViewData.class, "JNIGetChaptersCount", 1);
        EngineScript.when(UIGenericViewData.class, "JNIGetChapterTitle", "Places");
        EngineScript.when(UIGenericViewData.class, "JNIGetItemsCount", 1);
        EngineScript.when(UIGenericViewData.class, "JNIGetSimpleText", arguments -> "Row " + arguments[2]);
        EnginePlayer.startToMap();
        EnginePlayer.call(GenericActivity.class, "startGenericActivity", 1L, 77L);
        // A controller, unlike the bare activity, lets the test step this screen's lifecycle by
        // hand.
        ActivityController<GenericActivity> first = EnginePlayer.openStartedController(GenericActivity.class);
        // the engine opens the same view again over it, then releases that second screen
        EnginePlayer.call(GenericActivity.class, "startGenericActivity", 2L, 77L);
        // Pause the first screen, create the second, then stop the first: the order Android uses
        // when one activity opens over another.
        first.pause();
        ActivityController<GenericActivity> second = EnginePlayer.openStartedController(GenericActivity.class);
        first.stop();
        // The release names only view id 77, which both screens share; the check expects the
        // second, newer screen to finish.
        EnginePlayer.call(JNI_Callbacks.class, "JNICallback_releaseGenericView", 77L);
        EnginePlayer.idle();
        assertTrue(second.get().isFinishing());
        // The second screen leaves in the matching order: it pauses, the first restarts and
        // resumes, then the second stops and is destroyed.
        second.pause();
        first.restart().resume();
        second.stop().destroy();

        // the first screen, back in front, shows the engine's next update
        EngineScript.when(UIGenericViewData.class, "JNIGetSimpleText", arguments -> "New row " + arguments[2]);
        EnginePlayer.call(JNI_Callbacks.class, "JNICallback_didUpdateAllItems", 77L);
        for (int i = 0; i < 3; i++) EnginePlayer.idle();
        List<String> texts = new ArrayList<>();
        EngineExample.collect(first.get().getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.contains("New row 0"));
    }
}
