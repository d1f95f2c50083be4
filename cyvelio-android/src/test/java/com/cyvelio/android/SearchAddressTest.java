/*
 * Opens the address search screen created as view 12 and types two texts into the city field one
 * after the other. It then lets 150 ms of main-looper time pass. By then the engine must have seen
 * exactly one field change, carrying the last text.
 */
package com.cyvelio.android;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.cyvelio.android.mvc.SearchAddressActivity;
import com.cyvelio.android.mvc.SearchAddressData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

/** Typing in the engine's address search: the edits of one burst reach the engine once, with the last text. */
@RunWith(RobolectricTestRunner.class)
public class SearchAddressTest {
    @Test
    public void aBurstOfTypingReachesTheEngineOnceWithTheLastText() throws Exception {
        EngineScript.play(SearchAddressData.class);
        EnginePlayer.startToMap();
        EnginePlayer.call(SearchAddressData.class, "createView", 1L, 12L);
        SearchAddressActivity screen = EnginePlayer.openStarted(SearchAddressActivity.class);
        // Cleared after the screen opens, so only calls made by the typing are counted.
        EngineScript.calls.clear();

        EditText city = screen.findViewById(R.id.city);
        city.setText("Par");
        city.setText("Paris");
        // Moves the main looper's clock 150 ms ahead, so work delayed by the edits comes due.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
        for (int i = 0; i < 3; i++) EnginePlayer.idle();

        String expected = "SearchAddressData.jniDidChangeFieldValue[12, 2, Paris]"; // field 2: EASCity
        assertEquals(1, EngineScript.calls.stream().filter(c -> c.startsWith("SearchAddressData.jniDidChangeFieldValue")).count());
        assertEquals(true, EngineScript.calls.contains(expected));
    }
}
