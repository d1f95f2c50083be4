/*
 * Drives a form list end to end against scripted engine answers. The answers describe a form with
 * movable rows, one group and two rows, and the engine creates view 46. The test opens the
 * activity that starts, reads the shown texts in order, flips the switch of the boolean row, and
 * then looks for the change among the recorded calls.
 */
package com.cyvelio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.Switch;

import com.cyvelio.android.mvc.CachedViewData;
import com.cyvelio.android.mvc.GenericFormData;
import com.cyvelio.android.mvc.genericformlist.GenericFormListActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A form whose rows can be moved opens as the form list; a switched row goes back to the engine. */
@RunWith(RobolectricTestRunner.class)
public class GenericFormListTest {
    @Test
    public void theFormListShowsItsRowsAndReportsASwitch() throws Exception {
        // The test expects this answer to make createView start GenericFormListActivity, which
        // openStarted below waits for.
        EngineScript.when(GenericFormData.class, "jniIsGenericFormScrollListWithMoveAction", true);
        EngineScript.when(GenericFormData.class, "jniGetGroupsCount", 1);
        EngineScript.when(GenericFormData.class, "jniGetGroupHeader", "Route");
        EngineScript.when(GenericFormData.class, "jniGetRowsCount", 2);
        // The third argument picks the row: row 0 is labelled Home, any other row Avoid ferries,
        // which gives the expected order after the group header.
        EngineScript.when(GenericFormData.class, "jniGetLabel", arguments -> (Integer) arguments[2] == 0 ? "Home" : "Avoid ferries");
        // Row 0 gets type 0 and row 1 the boolean type, so the only switch in the list belongs to
        // row 1.
        EngineScript.when(GenericFormData.class, "jniGetValueType",
                arguments -> (Integer) arguments[2] == 0 ? 0 : CachedViewData.StatusValueType.ESVTBoolean.ordinal());
        EnginePlayer.startToMap();
        EnginePlayer.call(GenericFormData.class, "createView", 1L, 46L);
        GenericFormListActivity form = EnginePlayer.openStarted(GenericFormListActivity.class);
        for (int i = 0; i < 3; i++) EnginePlayer.idle();
        ListView list = form.findViewById(R.id.generic_activity_custom_list);
        List<String> texts = new ArrayList<>();
        EngineExample.collect(list, texts);
        assertEquals(Arrays.asList("Route", "Home", "Avoid ferries"), texts);

        ((Switch) list.findViewById(R.id.generic_form_list_item_status_bool)).setChecked(true);
        for (int i = 0; i < 3; i++) EnginePlayer.idle();
        // The expected call carries view 46, group 0, row 1 and the new value true; on failure the
        // whole call list is printed.
        assertTrue(EngineScript.calls.toString(), EngineScript.calls.contains("GenericFormData.jniOnViewStatusValueChanged[46, 0, 1, true]"));
    }
}
