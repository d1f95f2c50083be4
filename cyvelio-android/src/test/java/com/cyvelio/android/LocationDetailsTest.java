/*
 * Checks a place's details on the map screen against scripted answers. They describe a resizable
 * list whose header shows location details, with two address lines and an overview holding one
 * picture. The engine starts view 81 and updates it. The test reads the joined address, the
 * overview title and the image request, loads image 0 and taps it, and presses the directions
 * button. Each time it looks for the matching recorded call.
 */
package com.cyvelio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvelio.android.map.MainMapActivity;
import com.cyvelio.android.mvc.GenericActivity;
import com.cyvelio.android.mvc.JNI_Callbacks;
import com.cyvelio.android.mvc.UIGenericViewData;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A place's details open in the slider with the engine's address lines in one row and its overview: its title and its pictures, a loaded one's tap and the directions button going back to the engine. */
@RunWith(RobolectricTestRunner.class)
public class LocationDetailsTest {
    @Test
    public void thePlacesAddressAndOverviewShowAndTapsReachTheEngine() throws Exception {
        // In this style the details appear inside the map activity, so every lookup below goes
        // through the map rather than a new screen.
        EngineScript.when(UIGenericViewData.class, "JNIGetStyleType", UIGenericViewData.TViewStyle.EVSResizableList.ordinal());
        EngineScript.when(UIGenericViewData.class, "JNIHasHeader", true);
        EngineScript.when(UIGenericViewData.class, "JNIGetHeaderType", UIGenericViewData.THeaderType.EHTLocationDetails.ordinal());
        EngineScript.when(UIGenericViewData.class, "JNIGetHeaderDescriptionLinesCount", 2);
        EngineScript.when(UIGenericViewData.class, "JNIGetHeaderDescriptionLine", arguments -> (Integer) arguments[1] == 0 ? "Main St 4" : "Springfield");
        EngineScript.when(UIGenericViewData.class, "JNIHeaderHasOverviewInfo", true);
        EngineScript.when(UIGenericViewData.class, "JNIGetHeaderOverviewImagesCount", 1);
        EngineScript.when(UIGenericViewData.class, "JNIGetHeaderOverviewImageHeight", 40);
        EngineScript.when(UIGenericViewData.class, "JNIGetHeaderOverviewTitle", "Old Town");
        MainMapActivity map = EnginePlayer.startToMap();
        EnginePlayer.call(GenericActivity.class, "startGenericActivity", 1L, 81L);
        for (int i = 0; i < 3; i++) EnginePlayer.idle();
        EnginePlayer.call(JNI_Callbacks.class, "JNICallback_didUpdateAllItems", 81L);
        for (int i = 0; i < 3; i++) EnginePlayer.idle();

        List<String> texts = new ArrayList<>();
        EngineExample.collect(map.findViewById(R.id.location_address_layout), texts);
        assertTrue(texts.toString(), texts.contains("Main St 4, Springfield"));
        // The header is the list's first child.
        View header = ((ListView) map.findViewById(R.id.list_view)).getChildAt(0);
        assertEquals("Old Town", ((TextView) header.findViewById(R.id.overview_info_title)).getText().toString());
        // The image request must already be made here, once the header is built and before any
        // image arrives.
        assertTrue(EngineScript.calls.toString(), EngineScript.calls.contains("UIGenericViewData.JNIRequestHeaderOverviewImages[81, 1]"));

        // Image 0 arrives, and only then is its picture in the recycler tapped.
        EnginePlayer.call(JNI_Callbacks.class, "JNICallback_didReceiveHeaderOverviewImage", 81L, 0);
        for (int i = 0; i < 3; i++) EnginePlayer.idle();
        RecyclerView pictures = header.findViewById(R.id.overview_image_list);
        pictures.getChildAt(0).findViewById(R.id.overview_image).performClick();
        EnginePlayer.idle();
        assertTrue(EngineScript.calls.toString(), EngineScript.calls.contains("UIGenericViewData.JNIDidTapHeaderOverviewImage[81, 0]"));

        map.findViewById(R.id.directions_button_container).performClick();
        EnginePlayer.idle();
        // The directions button is reported as header button 0 of view 81.
        assertTrue(EngineScript.calls.toString(), EngineScript.calls.contains("UIGenericViewData.JNIDidTapTapHeaderButton[81, 0]"));
    }
}
