/*
 * Shows that a two-button dialog whose countdown is one second displays its message with a
 * progress bar that is not yet full. When the countdown ends, the dialog closes itself and reports
 * the second button for dialog 7.
 */
package com.cyvelio.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvelio.android.mvc.GenericDialog;
import com.cyvelio.android.mvc.GenericDialogData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The engine's two-button dialog that closes itself shows its message over a countdown; at its end the second button goes back to the engine. */
@RunWith(RobolectricTestRunner.class)
public class GenericDialogAutoCloseTest {
    @Test
    public void theCountdownEndsWithTheSecondButton() throws Exception {
        EngineScript.when(GenericDialogData.class, "jniGetMessage", "Rerouting");
        EngineScript.when(GenericDialogData.class, "jniGetButtonsCount", 2);
        // The answers are set before startToMap, so the dialog reads them when createDialog builds
        // it.
        EngineScript.when(GenericDialogData.class, "jniGetAutoCloseTimeInSeconds", 1);
        EnginePlayer.startToMap();

        EnginePlayer.call(GenericDialog.class, "createDialog", 7L);
        for (int i = 0; i < 5; i++) EnginePlayer.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue("Rerouting".contentEquals(((TextView) dialog.findViewById(R.id.message)).getText()));
        ProgressBar bar = dialog.findViewById(R.id.progress_bar);
        // Progress below its maximum right after the dialog opens shows that the countdown has
        // started but not finished.
        assertTrue(bar.getProgress() < bar.getMax());

        // Thirty rounds run about 1.5 s of main-looper time, more than the one-second countdown.
        for (int i = 0; i < 30; i++) EnginePlayer.idle();
        assertFalse(dialog.isShowing());
        // The call carries dialog 7 and button index 1, which is the second button counting from
        // 0.
        assertTrue(EngineScript.calls.toString(), EngineScript.calls.contains("GenericDialogData.jniNotifyButtonPressed[7, 1]"));
    }
}
