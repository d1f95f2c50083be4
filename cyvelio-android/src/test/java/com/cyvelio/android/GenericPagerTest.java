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

/** The engine's pager with bottom tabs: each page shows its list; a tapped tab tells the engine the page changed. */
@RunWith(RobolectricTestRunner.class)
public class GenericPagerTest {
    @Test
    public void theTabsShowThePagesAndATapChangesThePage() throws Exception {
        EngineScript.when(GenericPagerActivityData.class, "jniGetPagesCount", 2);
        EngineScript.when(GenericPagerActivityData.class, "jniGetDisplayType",
                GenericPagerActivityData.TPagerDisplayType.kPDTBottomTabs.ordinal());
        EngineScript.when(GenericPagerActivityData.class, "jniGetListViewId", arguments -> 50L + (Integer) arguments[1]);
        EngineScript.when(UIGenericViewData.class, "JNIGetChaptersCount", 1);
        EngineScript.when(UIGenericViewData.class, "JNIGetItemsCount", 1);
        EngineScript.when(UIGenericViewData.class, "JNIGetSimpleText",
                arguments -> (Long) arguments[0] == 50L ? "Installed map" : "Map to download");
        EnginePlayer.startToMap();
        EnginePlayer.call(GenericPagerActivityData.class, "createView", 1L, 44L, false);
        GenericPagerActivity screen = EnginePlayer.openStarted(GenericPagerActivity.class);
        for (int i = 0; i < 3; i++) EnginePlayer.idle();

        List<String> texts = new ArrayList<>();
        EngineExample.collect(screen.findViewById(R.id.pager), texts);
        assertTrue(texts.toString(), texts.contains("Installed map") && texts.contains("Map to download"));

        ViewGroup tabs = screen.findViewById(R.id.tab_controller_layout);
        assertEquals(2, tabs.getChildCount());
        tabs.getChildAt(1).performClick();
        for (int i = 0; i < 3; i++) EnginePlayer.idle();
        assertTrue(EngineScript.calls.toString(), EngineScript.calls.contains("GenericPagerActivityData.jniDidChangePage[44, 1]"));
    }
}
