package com.cyvelio.android;

import static org.junit.Assert.assertTrue;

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

/** A place's details open in the slider with the engine's address lines in one row; a tapped row goes back to the engine. */
@RunWith(RobolectricTestRunner.class)
public class LocationDetailsTest {
    @Test
    public void thePlacesAddressShowsInTheSlider() throws Exception {
        EngineScript.when(UIGenericViewData.class, "JNIGetStyleType", UIGenericViewData.TViewStyle.EVSResizableList.ordinal());
        EngineScript.when(UIGenericViewData.class, "JNIHasHeader", true);
        EngineScript.when(UIGenericViewData.class, "JNIGetHeaderType", UIGenericViewData.THeaderType.EHTLocationDetails.ordinal());
        EngineScript.when(UIGenericViewData.class, "JNIGetHeaderDescriptionLinesCount", 2);
        EngineScript.when(UIGenericViewData.class, "JNIGetHeaderDescriptionLine", arguments -> (Integer) arguments[1] == 0 ? "Main St 4" : "Springfield");
        EngineScript.when(UIGenericViewData.class, "JNIGetChaptersCount", 1);
        EngineScript.when(UIGenericViewData.class, "JNIGetItemsCount", 1);
        EngineScript.when(UIGenericViewData.class, "JNIGetSimpleText", "Opening hours");
        MainMapActivity map = EnginePlayer.startToMap();
        EnginePlayer.call(GenericActivity.class, "startGenericActivity", 1L, 81L);
        for (int i = 0; i < 3; i++) EnginePlayer.idle();
        EnginePlayer.call(JNI_Callbacks.class, "JNICallback_didUpdateAllItems", 81L);
        for (int i = 0; i < 3; i++) EnginePlayer.idle();

        List<String> texts = new ArrayList<>();
        EngineExample.collect(map.findViewById(R.id.location_address_layout), texts);
        assertTrue(texts.toString(), texts.contains("Main St 4, Springfield"));
        ListView list = map.findViewById(R.id.list_view);
        for (int i = 0; i < list.getCount(); i++) {
            List<String> row = new ArrayList<>();
            android.view.View view = list.getAdapter().getView(i, null, list);
            EngineExample.collect(view, row);
            if (row.contains("Opening hours")) list.performItemClick(view, i, 0);
        }
        for (int i = 0; i < 3; i++) EnginePlayer.idle();
        assertTrue(EngineScript.calls.toString(), EngineScript.calls.contains("UIGenericViewData.JNIOnTap[81, 0, 0]"));
    }
}
