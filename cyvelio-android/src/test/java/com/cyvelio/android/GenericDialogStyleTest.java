/*
 * Covers a generic view that the engine styles as a dialog: it opens as GenericDialogActivity and
 * builds its bottom row from the engine's button answers. A tap on a button reports the view, the
 * position and the index. A later update for the bottom position makes the screen read the button
 * labels again.
 */
package com.cyvelio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.LinearLayout;

import com.cyvelio.android.mvc.GenericActivity;
import com.cyvelio.android.mvc.GenericDialogActivity;
import com.cyvelio.android.mvc.JNI_Callbacks;
import com.cyvelio.android.mvc.UIGenericViewData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The engine's dialog-style screen shows its bottom buttons, and the user's tap goes back to the engine. */
@RunWith(RobolectricTestRunner.class)
public class GenericDialogStyleTest {
    @Test
    public void aDialogStyleScreensBottomButtonReachesTheEngine() throws Exception {
        // The position travels as the enum's ordinal, so the answers and the expected call use the
        // same int.
        int bottom = UIGenericViewData.EButtonsPosition.EBPBottom.ordinal();
        EngineScript.when(UIGenericViewData.class, "JNIGetStyleType", UIGenericViewData.TViewStyle.EVSDialog.ordinal());
        // arguments[1] is the button position. equals matches only if it arrives as an Integer,
        // because Integer.equals is false for a Long.
        EngineScript.when(UIGenericViewData.class, "JNIHasButtons", arguments -> arguments[1].equals(bottom));
        // One button at the bottom and none at any other position, so the bottom row holds a
        // single button.
        EngineScript.when(UIGenericViewData.class, "JNIGetButtonsCount", arguments -> arguments[1].equals(bottom) ? 1 : 0);
        EngineScript.when(UIGenericViewData.class, "JNIGetButtonLabel", "Done");
        EngineScript.when(UIGenericViewData.class, "JNIIsButtonEnabled", true);
        EnginePlayer.startToMap();
        EnginePlayer.call(GenericActivity.class, "startGenericActivity", 1L, 83L);
        // openStarted fails unless the activity started is GenericDialogActivity, so this also
        // checks which class the dialog style picks.
        GenericActivity screen = EnginePlayer.openStarted(GenericDialogActivity.class);
        // The engine's update for view 83 is sent before the test looks for the buttons.
        EnginePlayer.call(JNI_Callbacks.class, "JNICallback_didUpdateAllItems", 83L);
        for (int i = 0; i < 3; i++) EnginePlayer.idle();

        LinearLayout buttons = screen.findViewById(R.id.generic_activity_bottom_container_buttons);
        Button done = (Button) buttons.getChildAt(0);
        assertEquals("Done", done.getText().toString());
        done.performClick();
        EnginePlayer.idle();
        // The call carries view 83, the bottom position and button index 0.
        assertTrue(EngineScript.calls.toString(), EngineScript.calls.contains("UIGenericViewData.JNIOnPushButton[83, " + bottom + ", 0]"));
    }

    @Test
    public void theEngineRelabelsADialogStyleScreensBottomButtons() throws Exception {
        int bottom = UIGenericViewData.EButtonsPosition.EBPBottom.ordinal();
        EngineScript.when(UIGenericViewData.class, "JNIGetStyleType", UIGenericViewData.TViewStyle.EVSDialog.ordinal());
        EngineScript.when(UIGenericViewData.class, "JNIHasButtons", arguments -> arguments[1].equals(bottom));
        EngineScript.when(UIGenericViewData.class, "JNIGetButtonsCount", arguments -> arguments[1].equals(bottom) ? 1 : 0);
        EngineScript.when(UIGenericViewData.class, "JNIGetButtonLabel", "Done");
        EnginePlayer.startToMap();
        EnginePlayer.call(GenericActivity.class, "startGenericActivity", 1L, 84L);
        GenericActivity screen = EnginePlayer.openStarted(GenericDialogActivity.class);
        EnginePlayer.call(JNI_Callbacks.class, "JNICallback_didUpdateAllItems", 84L);
        for (int i = 0; i < 3; i++) EnginePlayer.idle();

        // The answer for the same class and method replaces the earlier one, so the labels read
        // from now on are Close.
        EngineScript.when(UIGenericViewData.class, "JNIGetButtonLabel", "Close");
        // Only the bottom position is updated, matching the one position that has a button.
        EnginePlayer.call(JNI_Callbacks.class, "JNICallback_didUpdateAllButtons", 84L, bottom);
        EnginePlayer.idle();
        LinearLayout buttons = screen.findViewById(R.id.generic_activity_bottom_container_buttons);
        assertEquals("Close", ((Button) buttons.getChildAt(0)).getText().toString());
    }
}
