/*
 * Scripts a list of one chapter with two items, where only items under handle 41 are editable and
 * item 0 reads "My position". It opens the double-list screen on handles 41 and 42. It then checks
 * that the top list's rows show the engine's text and pass a typed destination back.
 */
package com.cyvelio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.cyvelio.android.mvc.GenericDoubleListActivity;
import com.cyvelio.android.mvc.UIGenericViewData;
import com.cyvelio.android.widgets.WaypointEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The route's waypoints as editable rows: each shows the engine's place, and what the user types goes back to it. */
@RunWith(RobolectricTestRunner.class)
public class WaypointRowsTest {
    @Test
    public void aTypedWaypointReachesTheEngine() throws Exception {
        EngineScript.when(UIGenericViewData.class, "JNIGetChaptersCount", 1);
        EngineScript.when(UIGenericViewData.class, "JNIGetItemsCount", 2);
        // arguments[0] is the list handle, and for the text answer arguments[2] is the item index,
        // so item 0 gets "My position" and item 1 an empty row.
        EngineScript.when(UIGenericViewData.class, "JNISimpleTextCanBeEdited", arguments -> (Long) arguments[0] == 41L);
        EngineScript.when(UIGenericViewData.class, "JNIGetSimpleText", arguments -> (Integer) arguments[2] == 0 ? "My position" : "");
        EngineScript.when(UIGenericViewData.class, "JNIIsEnabled", true);
        EnginePlayer.startToMap();
        EnginePlayer.call(GenericDoubleListActivity.class, "startActivity", 1L, 41L, 42L, 0, 0);
        GenericDoubleListActivity screen = EnginePlayer.openStarted(GenericDoubleListActivity.class);
        for (int i = 0; i < 3; i++) EnginePlayer.idle();

        ListView waypoints = screen.findViewById(R.id.generic_activity_custom_list_top);
        WaypointEditText start = waypoints.getChildAt(0).findViewById(R.id.generic_item_simple_edit_text);
        WaypointEditText destination = waypoints.getChildAt(1).findViewById(R.id.generic_item_simple_edit_text);
        assertEquals("My position", start.getText().toString());

        destination.requestFocus();
        destination.setText("Paris");
        for (int i = 0; i < 3; i++) EnginePlayer.idle();
        // The expected call names handle 41 and the destination row's indices 0 and 1, together
        // with the typed text.
        assertTrue(EngineScript.calls.toString(), EngineScript.calls.contains("UIGenericViewData.JNIDidChangeItemTextValue[41, 0, 1, Paris]"));
    }
}
