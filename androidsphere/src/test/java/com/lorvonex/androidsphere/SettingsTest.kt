/*
 * Checks that the engine's settings view type picks the activity: the EDialog ordinal opens
 * DialogSettingsActivity as a dialog activity, and the EFullScreen ordinal opens
 * FullScreenSettingsActivity. Both stay open together, each under its own view id.
 */
package com.lorvonex.androidsphere

import com.lorvonex.androidsphere.settings.DialogSettingsActivity
import com.lorvonex.androidsphere.settings.FullScreenSettingsActivity
import com.lorvonex.androidsphere.settings.GEMSettingsView
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The engine's settings view type picks the screen: a dialog or the full screen; close finishes the one open. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    @Test
    fun viewTypePicksDialogOrFullScreenAndCloseFinishesIt() {
        EnginePlayer.startToMap()

        EnginePlayer.call(GEMSettingsView, "open", 21L, GEMSettingsView.TSettingsViewType.EDialog.ordinal)
        val dialog = EnginePlayer.openStarted(DialogSettingsActivity::class.java)
        assertTrue(dialog.isDialogActivity)

        EnginePlayer.call(GEMSettingsView, "open", 22L, GEMSettingsView.TSettingsViewType.EFullScreen.ordinal)
        val full = EnginePlayer.openStarted(FullScreenSettingsActivity::class.java)
        assertFalse(full.isDialogActivity)

        // Closing id 21 must finish only the dialog opened under 21, so the full screen opened
        // under 22 keeps running; a close that finished every settings screen would fail the last
        // check.
        EnginePlayer.call(GEMSettingsView, "close", 21L)
        assertTrue(dialog.isFinishing)
        assertFalse(full.isFinishing)
    }
}
