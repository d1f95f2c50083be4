/*
 * Scripts a resizable-list view with a navigation-menu header of 14 buttons. It opens that view
 * through GenericActivity with id 85 and pushes an all-items update. It then checks that the
 * arrival text sits in the nav_info area, that a later button's label is shown, and that taps on
 * the reports button and on buttons 8 and 12 record header-tap calls. Scripted answers that depend
 * on arguments are lambdas over the recorded argument array.
 */
package com.cyvelio.android;

import static org.junit.Assert.assertTrue;

import com.cyvelio.android.map.MainMapActivity;
import com.cyvelio.android.map.slider.SlideViewController;
import com.cyvelio.android.mvc.GenericActivity;
import com.cyvelio.android.mvc.JNI_Callbacks;
import com.cyvelio.android.mvc.UIGenericViewData;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The navigation menu opens in the slider with the engine's arrival time and its buttons (large images, then image and text); its buttons go back to the engine. */
@RunWith(RobolectricTestRunner.class)
public class NavigationMenuHeaderTest {
    @Test
    public void theNavigationMenuShowsTheArrivalAndItsButtonsReachTheEngine() throws Exception {
        // Enum answers are given as ordinals, the form the engine calls return.
        EngineScript.when(UIGenericViewData.class, "JNIGetStyleType", UIGenericViewData.TViewStyle.EVSResizableList.ordinal());
        EngineScript.when(UIGenericViewData.class, "JNIHasHeader", true);
        EngineScript.when(UIGenericViewData.class, "JNIGetHeaderType", UIGenericViewData.THeaderType.EHTNavigationMenuDefault.ordinal());
        EngineScript.when(UIGenericViewData.class, "JNIHeaderHasButtons", true);
        EngineScript.when(UIGenericViewData.class, "JNIGetHeaderButtonsCount", 14);
        // Only button index 0 (arguments[1]) is the social-reports type; every other index answers
        // type 0.
        EngineScript.when(UIGenericViewData.class, "JNIGetHeaderButtonType", arguments -> arguments[1].equals(0) ? UIGenericViewData.TGenericButtonType.EGBTSocialReports.ordinal() : 0);
        // Button 1's label is the arrival time "12:45"; the rest read "Button n", so each can be
        // found by its text.
        EngineScript.when(UIGenericViewData.class, "JNIGetHeaderButtonLabel", arguments -> arguments[1].equals(1) ? "12:45" : "Button " + arguments[1]);
        EngineScript.when(UIGenericViewData.class, "JNIHeaderButtonIsEnabled", true);
        MainMapActivity map = EnginePlayer.startToMap();
        // 85 is the view id that every later callback and expected tap call carries.
        EnginePlayer.call(GenericActivity.class, "startGenericActivity", 1L, 85L);
        for (int i = 0; i < 3; i++) EnginePlayer.idle();
        // The update callback, idled through, is what fills the header; the check below reads
        // views built after it.
        EnginePlayer.call(JNI_Callbacks.class, "JNICallback_didUpdateAllItems", 85L);
        for (int i = 0; i < 3; i++) EnginePlayer.idle();

        List<String> texts = new ArrayList<>();
        // Collection is limited to the nav_info subtree, so the arrival must be shown there and
        // not only somewhere else.
        EngineExample.collect(map.findViewById(R.id.nav_info), texts);
        assertTrue(texts.toString(), texts.contains("12:45"));

        texts.clear();
        EngineExample.collect(map.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.contains("Button 12"));

        // Clicking the reports container is expected to record a tap on button index 0, the
        // reports-type button.
        map.findViewById(R.id.report_button_container).performClick();
        // with the reports button at 0, buttons 8 to 11 are large images, 12 and 13 images over their text
        map.findViewById(SlideViewController.HEADER_BUTTONS_CONTAINER_IDX_BASE + 8).performClick();
        map.findViewById(SlideViewController.HEADER_BUTTONS_CONTAINER_IDX_BASE + 12).performClick();
        EnginePlayer.idle();
        // containsAll requires all three taps, with indices 0, 8 and 12, each on view 85.
        assertTrue(EngineScript.calls.toString(), EngineScript.calls.containsAll(List.of("UIGenericViewData.JNIDidTapTapHeaderButton[85, 0]",
                "UIGenericViewData.JNIDidTapTapHeaderButton[85, 8]", "UIGenericViewData.JNIDidTapTapHeaderButton[85, 12]")));
    }
}
