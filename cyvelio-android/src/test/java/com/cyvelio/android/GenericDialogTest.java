/*
 * Shows that the engine's dialog opens over the map with the engine's texts and button, and
 * reports the user's press back. The message holds two parts separated by a ## line, the second
 * one a link. The test expects the dialog to show the first part and the link's text, with a
 * separator between them. The OK button is found by its label and clicked, and any
 * jniNotifyButtonPressed call passes.
 */
package com.cyvelio.android;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Button;

import com.cyvelio.android.mvc.GenericDialog;
import com.cyvelio.android.mvc.GenericDialogData;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The engine's dialog shows over the map with the engine's texts (a stamp message's two parts split by a line); the user's button goes back to the engine. */
@RunWith(RobolectricTestRunner.class)
public class GenericDialogTest {
    @Test
    public void theEnginesDialogShowsAndReportsTheButton() throws Exception {
        // The ## line splits the message. The second part is HTML, so the text expected on screen
        // is the link text Detour, not the markup.
        EngineScript.when(GenericDialogData.class, "jniGetMessage", "Heavy traffic ahead\n##\n<a href=\"https://x\">Detour</a>");
        EngineScript.when(GenericDialogData.class, "jniGetStyle", 2); // the stamp style
        EngineScript.when(GenericDialogData.class, "jniGetButtonsCount", 1);
        EngineScript.when(GenericDialogData.class, "jniGetButtonLabel", "OK");
        EnginePlayer.startToMap();

        EnginePlayer.call(GenericDialog.class, "createDialog", 5L);
        for (int i = 0; i < 5; i++) EnginePlayer.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        List<String> texts = new java.util.ArrayList<>();
        // Reuses the example's walk, so only visible, non-empty texts are compared.
        EngineExample.collect(dialog.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.containsAll(List.of("Heavy traffic ahead", "Detour")));
        // isShown also requires every ancestor to be visible, so the separator must really be on
        // screen.
        assertTrue(dialog.findViewById(R.id.separator).isShown());

        Button ok = findButton(dialog.getWindow().getDecorView(), "OK");
        ok.performClick();
        for (int i = 0; i < 5; i++) EnginePlayer.idle();
        // called matches the method with any arguments, so the test does not pin the dialog id or
        // the button index.
        assertTrue(EngineScript.calls.toString(), EngineScript.called(GenericDialogData.class, "jniNotifyButtonPressed"));
    }

    /**
     * Searches depth first and returns the first Button whose text equals label, or null when none
     * matches. contentEquals compares characters, so styled text still matches.
     */
    private static Button findButton(android.view.View view, String label) {
        if (view instanceof Button && label.contentEquals(((Button) view).getText())) return (Button) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Button found = findButton(group.getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }
}
