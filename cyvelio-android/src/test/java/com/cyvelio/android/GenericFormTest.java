/*
 * Checks the generic form screen against scripted engine answers in two cases. In normal style,
 * one group holds a text row and a boolean row, with Save and Cancel buttons under it. The test
 * reads the shown texts, types a refused value, and pushes Save, then expects the typed value and
 * the button press in that order among the recorded calls. In dialog style it finds the button bar
 * under the groups and compares the positions and sizes of the two buttons and the divider between
 * them.
 */
package com.cyvelio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cyvelio.android.mvc.CachedViewData;
import com.cyvelio.android.mvc.GenericFormActivity;
import com.cyvelio.android.mvc.GenericFormData;
import com.cyvelio.android.mvc.UIGenericViewData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The engine's form: a group of a labelled text field and a switch, with two buttons. The engine's check of the
 * typed text holds back what it refuses; a button sends the field's value, then the button, to the engine. In dialog
 * style the buttons sit side by side under the groups, a thin line between each two.
 */
@RunWith(RobolectricTestRunner.class)
public class GenericFormTest {
    @Test
    public void theFormSendsTheAllowedValueAndTheButton() throws Exception {
        EngineScript.when(GenericFormData.class, "jniGetFormStyleType", UIGenericViewData.TViewStyle.EVSNormal.ordinal());
        EngineScript.when(GenericFormData.class, "jniGetGroupsCount", 1);
        EngineScript.when(GenericFormData.class, "jniGetGroupHeader", "Account");
        EngineScript.when(GenericFormData.class, "jniGetRowsCount", 2);
        // The third argument picks the row: 0 is Name, any other row Share position.
        EngineScript.when(GenericFormData.class, "jniGetLabel", arguments -> (Integer) arguments[2] == 0 ? "Name" : "Share position");
        EngineScript.when(GenericFormData.class, "jniGetValueType",
                arguments -> (Integer) arguments[2] == 0 ? 0 : CachedViewData.StatusValueType.ESVTBoolean.ordinal());
        // The fourth argument is the candidate text, and any text holding an exclamation mark is
        // refused, so Ana passes and Ana! does not.
        EngineScript.when(GenericFormData.class, "jniCheckIsValueAllowed", arguments -> !((String) arguments[3]).contains("!"));
        EngineScript.when(GenericFormData.class, "jniGetButtonsCount", 2);
        // Here the second argument is the button index: 0 is Save, any other Cancel.
        EngineScript.when(GenericFormData.class, "jniGetButtonLabel", arguments -> (Integer) arguments[1] == 0 ? "Save" : "Cancel");
        EnginePlayer.startToMap();
        EnginePlayer.call(GenericFormData.class, "createView", 1L, 45L);
        GenericFormActivity form = EnginePlayer.openStarted(GenericFormActivity.class);
        for (int i = 0; i < 3; i++) EnginePlayer.idle();
        List<String> texts = new ArrayList<>();
        EngineExample.collect(form.findViewById(R.id.form_groups_container), texts);
        // Texts come back in view order: the group header, both row labels, then both button
        // labels.
        assertEquals(Arrays.asList("Account", "Name", "Share position", "Save", "Cancel"), texts);

        EditText name = form.findViewById(0); // the row's id: 100 * group + row
        name.setText("Ana");
        // The refused edit does not stick, so the field keeps the last allowed text, which the
        // next line checks.
        name.setText("Ana!");
        assertEquals("Ana", name.getText().toString());
        ArrayList<android.view.View> save = new ArrayList<>();
        form.findViewById(R.id.form_groups_container).findViewsWithText(save, "Save", android.view.View.FIND_VIEWS_WITH_TEXT);
        ((Button) save.get(0)).performClick();
        for (int i = 0; i < 3; i++) EnginePlayer.idle();
        // indexOf gives -1 when a call is missing. The value change is expected with view 45,
        // group 0, row 0 and the text Ana.
        int value = EngineScript.calls.indexOf("GenericFormData.jniDidChangeValue[45, 0, 0, Ana]");
        int button = EngineScript.calls.indexOf("GenericFormData.jniNotifyButtonPressed[45, 0]");
        // Both calls must be present, and the button press must come after the value, so the value
        // is sent first.
        assertTrue(EngineScript.calls.toString(), value >= 0 && button > value);
    }

    @Test
    public void aDialogStyleFormsButtonsSitSideBySideWithALineBetween() throws Exception {
        EngineScript.when(GenericFormData.class, "jniGetFormStyleType", UIGenericViewData.TViewStyle.EVSDialog.ordinal());
        EngineScript.when(GenericFormData.class, "jniGetButtonsCount", 2);
        EngineScript.when(GenericFormData.class, "jniGetButtonLabel", arguments -> (Integer) arguments[1] == 0 ? "Save" : "Cancel");
        EnginePlayer.startToMap();
        EnginePlayer.call(GenericFormData.class, "createView", 1L, 47L);
        GenericFormActivity form = EnginePlayer.openStarted(GenericFormActivity.class);
        for (int i = 0; i < 3; i++) EnginePlayer.idle();

        ViewGroup groups = form.findViewById(R.id.form_groups_container);
        // The button bar is taken as the second child of the container's last child, so the checks
        // below hold only if the bar sits there.
        LinearLayout bar = (LinearLayout) ((ViewGroup) groups.getChildAt(groups.getChildCount() - 1)).getChildAt(1);
        // Three children: Save, the divider, then Cancel.
        assertEquals(3, bar.getChildCount());
        View save = bar.getChildAt(0), line = bar.getChildAt(1), cancel = bar.getChildAt(2);
        assertEquals("Save", ((Button) save).getText().toString());
        assertEquals("Cancel", ((Button) cancel).getText().toString());
        // Equal tops mean the buttons stand side by side rather than stacked, and the divider's
        // edges must lie between the two buttons.
        assertEquals(save.getTop(), cancel.getTop());
        assertTrue(save.getRight() <= line.getLeft() && line.getRight() <= cancel.getLeft());
        // The divider must be wider than zero but narrower than a button, and exactly as tall as
        // the bar.
        assertTrue(line.getWidth() > 0 && line.getWidth() < save.getWidth() && line.getHeight() == bar.getHeight());
    }
}
