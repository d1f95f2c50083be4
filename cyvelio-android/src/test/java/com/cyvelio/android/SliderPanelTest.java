/*
 * Scripts a resizable engine list with a one-button header and two items, opens it as view 79 over
 * the map, and lets the engine report all items updated. The header's button tap and a tap on the
 * first item must each reach the engine with the view id. The list's first child is the header
 * row, and the item rows follow it.
 */
package com.cyvelio.android;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ListView;

import com.cyvelio.android.map.MainMapActivity;
import com.cyvelio.android.mvc.GenericActivity;
import com.cyvelio.android.mvc.JNI_Callbacks;
import com.cyvelio.android.mvc.UIGenericViewData;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A resizable list from the engine opens as the slider panel over the map; a tapped row goes back to the engine. */
@RunWith(RobolectricTestRunner.class)
public class SliderPanelTest {
    @Test
    public void theEnginesResizableListOpensInTheSlider() throws Exception {
        EngineScript.when(UIGenericViewData.class, "JNIGetStyleType", UIGenericViewData.TViewStyle.EVSResizableList.ordinal());
        EngineScript.when(UIGenericViewData.class, "JNIGetTitle", "Nearby");
        EngineScript.when(UIGenericViewData.class, "JNIGetChaptersCount", 1);
        EngineScript.when(UIGenericViewData.class, "JNIGetItemsCount", 2);
        // arguments[2] is the item index, so the two items read Place 0 and Place 1.
        EngineScript.when(UIGenericViewData.class, "JNIGetSimpleText", arguments -> "Place " + arguments[2]);
        EngineScript.when(UIGenericViewData.class, "JNIHasHeader", true);
        EngineScript.when(UIGenericViewData.class, "JNIGetHeaderType", UIGenericViewData.THeaderType.EHTButtonsArray.ordinal());
        EngineScript.when(UIGenericViewData.class, "JNIHeaderHasButtons", true);
        EngineScript.when(UIGenericViewData.class, "JNIGetHeaderButtonsCount", 1);
        MainMapActivity map = EnginePlayer.startToMap();
        EnginePlayer.call(GenericActivity.class, "startGenericActivity", 1L, 79L);
        for (int i = 0; i < 3; i++) EnginePlayer.idle();
        EnginePlayer.call(JNI_Callbacks.class, "JNICallback_didUpdateAllItems", 79L);
        for (int i = 0; i < 3; i++) EnginePlayer.idle();
        // the header's button row scrolls sideways; its button's tap reaches the engine
        ListView list = map.findViewById(R.id.list_view);
        ((ViewGroup) list.getChildAt(0).findViewById(R.id.linear_layout_buttons_container_1)).getChildAt(0).performClick();
        assertTrue(EngineScript.calls.contains("UIGenericViewData.JNIDidTapTapHeaderButton[79, 0]"));

        // Selects position 1, then reads texts from the whole window, which must still hold the
        // title and the first item.
        list.setSelection(1);
        EnginePlayer.idle();
        List<String> texts = new ArrayList<>();
        EngineExample.collect(map.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.containsAll(List.of("Nearby", "Place 0")));

        // Child indices count from the first visible row, so the clicked position is
        // getFirstVisiblePosition() + i; the row is found by its text rather than assumed to be at
        // a fixed index.
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> row = new ArrayList<>();
            EngineExample.collect(list.getChildAt(i), row);
            if (row.contains("Place 0")) list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
        }
        for (int i = 0; i < 3; i++) EnginePlayer.idle();
        assertTrue(EngineScript.calls.contains("UIGenericViewData.JNIOnTap[79, 0, 0]"));
    }
}
