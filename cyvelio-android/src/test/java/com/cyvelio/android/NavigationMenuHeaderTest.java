package com.cyvelio.android;

import static org.junit.Assert.assertTrue;

import com.cyvelio.android.map.MainMapActivity;
import com.cyvelio.android.mvc.GenericActivity;
import com.cyvelio.android.mvc.JNI_Callbacks;
import com.cyvelio.android.mvc.UIGenericViewData;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The navigation menu opens in the slider with the engine's arrival time, and its reports button goes back to the engine. */
@RunWith(RobolectricTestRunner.class)
public class NavigationMenuHeaderTest {
    @Test
    public void theNavigationMenuShowsTheArrivalAndReportsTheReportsButton() throws Exception {
        EngineScript.when(UIGenericViewData.class, "JNIGetStyleType", UIGenericViewData.TViewStyle.EVSResizableList.ordinal());
        EngineScript.when(UIGenericViewData.class, "JNIHasHeader", true);
        EngineScript.when(UIGenericViewData.class, "JNIGetHeaderType", UIGenericViewData.THeaderType.EHTNavigationMenuDefault.ordinal());
        EngineScript.when(UIGenericViewData.class, "JNIHeaderHasButtons", true);
        EngineScript.when(UIGenericViewData.class, "JNIGetHeaderButtonsCount", 12);
        EngineScript.when(UIGenericViewData.class, "JNIGetHeaderButtonType", arguments -> arguments[1].equals(0) ? UIGenericViewData.TGenericButtonType.EGBTSocialReports.ordinal() : 0);
        EngineScript.when(UIGenericViewData.class, "JNIGetHeaderButtonLabel", arguments -> arguments[1].equals(1) ? "12:45" : "");
        EngineScript.when(UIGenericViewData.class, "JNIHeaderButtonIsEnabled", true);
        MainMapActivity map = EnginePlayer.startToMap();
        EnginePlayer.call(GenericActivity.class, "startGenericActivity", 1L, 85L);
        for (int i = 0; i < 3; i++) EnginePlayer.idle();
        EnginePlayer.call(JNI_Callbacks.class, "JNICallback_didUpdateAllItems", 85L);
        for (int i = 0; i < 3; i++) EnginePlayer.idle();

        List<String> texts = new ArrayList<>();
        EngineExample.collect(map.findViewById(R.id.nav_info), texts);
        assertTrue(texts.toString(), texts.contains("12:45"));

        map.findViewById(R.id.report_button_container).performClick();
        EnginePlayer.idle();
        assertTrue(EngineScript.calls.toString(), EngineScript.calls.contains("UIGenericViewData.JNIDidTapTapHeaderButton[85, 0]"));
    }
}
