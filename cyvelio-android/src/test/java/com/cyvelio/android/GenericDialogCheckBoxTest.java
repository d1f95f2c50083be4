/*
 * Shows that a two-button dialog with a checkbox displays the engine's message and box text, and
 * that ticking the box sends the new state back for dialog 6.
 */
package com.cyvelio.android;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cyvelio.android.mvc.GenericDialog;
import com.cyvelio.android.mvc.GenericDialogData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The engine's two-button dialog with a checkbox shows its message and box text; ticking the box goes back to the engine. */
@RunWith(RobolectricTestRunner.class)
public class GenericDialogCheckBoxTest {
    @Test
    public void theTickedBoxReachesTheEngine() throws Exception {
        EngineScript.when(GenericDialogData.class, "jniGetMessage", "Terms changed");
        EngineScript.when(GenericDialogData.class, "jniGetButtonsCount", 2);
        // The checkbox appears only because the engine answers true for jniHasCheckBox. Its label
        // comes from jniGetCheckBoxText.
        EngineScript.when(GenericDialogData.class, "jniHasCheckBox", true);
        EngineScript.when(GenericDialogData.class, "jniGetCheckBoxText", "I agree");
        EnginePlayer.startToMap();

        EnginePlayer.call(GenericDialog.class, "createDialog", 6L);
        for (int i = 0; i < 5; i++) EnginePlayer.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The message is looked up through the checkbox layout's own ids, tosMessage and
        // tosCheckBoxText.
        assertTrue("Terms changed".contentEquals(((TextView) dialog.findViewById(R.id.tosMessage)).getText()));
        assertTrue("I agree".contentEquals(((TextView) dialog.findViewById(R.id.tosCheckBoxText)).getText()));

        ((CheckBox) dialog.findViewById(R.id.tosCheckBox)).performClick();
        for (int i = 0; i < 5; i++) EnginePlayer.idle();
        // The call carries dialog 6 and the box's new state. One click on an unticked box gives
        // true.
        assertTrue(EngineScript.calls.toString(), EngineScript.calls.contains("GenericDialogData.jniNotifyCheckBoxStateChanged[6, true]"));
    }
}
