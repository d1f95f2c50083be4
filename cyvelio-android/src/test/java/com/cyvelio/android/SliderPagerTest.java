/*
 * Scripts a two-page swipe pager whose pages are engine lists and opens it as view 45, with a
 * third argument of true. It then checks the slider shown over the map. The title and each page's
 * text must appear, the dots row must hold one dot per page, and moving to page 1 must be reported
 * as jniDidChangePage with the view id and the page index.
 */
package com.cyvelio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.cyvelio.android.map.MainMapActivity;
import com.cyvelio.android.mvc.GenericPagerActivityData;
import com.cyvelio.android.mvc.UIGenericViewData;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The engine's pager opened in the slider over the map: its pages with a dot each under its title; a swipe tells the engine the page changed. */
@RunWith(RobolectricTestRunner.class)
public class SliderPagerTest {
    @Test
    public void theEnginesPagerOpensInTheSlider() throws Exception {
        EngineScript.when(GenericPagerActivityData.class, "jniGetPagesCount", 2);
        EngineScript.when(GenericPagerActivityData.class, "jniGetDisplayType",
                GenericPagerActivityData.TPagerDisplayType.kPDTSwipePages.ordinal());
        // Each page's list id is 60 plus the page index in arguments[1], so page 0 gets 60 and
        // page 1 gets 61.
        EngineScript.when(GenericPagerActivityData.class, "jniGetListViewId", arguments -> 60L + (Integer) arguments[1]);
        EngineScript.when(UIGenericViewData.class, "JNIGetTitle", "Routes");
        EngineScript.when(UIGenericViewData.class, "JNIGetChaptersCount", 1);
        EngineScript.when(UIGenericViewData.class, "JNIGetItemsCount", 1);
        // arguments[0] is the list id, so the two pages' rows read Route 60 and Route 61.
        EngineScript.when(UIGenericViewData.class, "JNIGetSimpleText", arguments -> "Route " + arguments[0]);
        MainMapActivity map = EnginePlayer.startToMap();
        EnginePlayer.call(GenericPagerActivityData.class, "createView", 1L, 45L, true);
        for (int i = 0; i < 3; i++) EnginePlayer.idle();

        List<String> texts = new ArrayList<>();
        EngineExample.collect(map.findViewById(R.id.header), texts);
        EngineExample.collect(map.findViewById(R.id.pager), texts);
        assertTrue(texts.toString(), texts.containsAll(List.of("Routes", "Route 60", "Route 61")));
        // Two dots, one for each of the two pages.
        assertEquals(2, ((ViewGroup) map.findViewById(R.id.pager_dots)).getChildCount());

        ((ViewPager) map.findViewById(R.id.pager)).setCurrentItem(1);
        EnginePlayer.idle();
        assertTrue(EngineScript.calls.toString(), EngineScript.calls.contains("GenericPagerActivityData.jniDidChangePage[45, 1]"));
    }
}
