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

/** The slider's navigation menu shows its header buttons (large images, then image and text); a tapped button goes back to the engine. */
@RunWith(RobolectricTestRunner.class)
public class SliderNavigationMenuTest {
    @Test
    public void theNavigationMenusButtonsReachTheEngine() throws Exception {
        EngineScript.when(UIGenericViewData.class, "JNIGetStyleType", UIGenericViewData.TViewStyle.EVSResizableList.ordinal());
        EngineScript.when(UIGenericViewData.class, "JNIGetChaptersCount", 1);
        // the navigation menu's header: a row of large image buttons (7 to 10), then image and text buttons (11 to 13)
        EngineScript.when(UIGenericViewData.class, "JNIHasHeader", true);
        EngineScript.when(UIGenericViewData.class, "JNIGetHeaderType", UIGenericViewData.THeaderType.EHTNavigationMenuDefault.ordinal());
        EngineScript.when(UIGenericViewData.class, "JNIHeaderHasButtons", true);
        EngineScript.when(UIGenericViewData.class, "JNIGetHeaderButtonsCount", 14);
        EngineScript.when(UIGenericViewData.class, "JNIHeaderButtonIsEnabled", true);
        EngineScript.when(UIGenericViewData.class, "JNIGetHeaderButtonLabel", arguments -> "Button " + arguments[1]);
        MainMapActivity map = EnginePlayer.startToMap();
        EnginePlayer.call(GenericActivity.class, "startGenericActivity", 1L, 79L);
        for (int i = 0; i < 3; i++) EnginePlayer.idle();
        EnginePlayer.call(JNI_Callbacks.class, "JNICallback_didUpdateAllItems", 79L);
        for (int i = 0; i < 3; i++) EnginePlayer.idle();

        List<String> texts = new ArrayList<>();
        EngineExample.collect(map.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.contains("Button 11"));
        map.findViewById(SlideViewController.HEADER_BUTTONS_CONTAINER_IDX_BASE + 7).performClick();
        map.findViewById(SlideViewController.HEADER_BUTTONS_CONTAINER_IDX_BASE + 11).performClick();
        assertTrue(EngineScript.calls.toString(), EngineScript.calls.containsAll(List.of("UIGenericViewData.JNIDidTapTapHeaderButton[79, 7]", "UIGenericViewData.JNIDidTapTapHeaderButton[79, 11]")));
    }
}
