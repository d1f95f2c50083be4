/*
 * Checks two phone screens the engine opens while the app runs in the car. The status view is
 * opened with id 65, and its button tap must come back as didTapField with that id and the field's
 * ordinal. The driver assistance warning needs GEMApplication.isAndroidAutoConnected set before
 * the image refresh that opens its screen, and its text comes in a second call on the same id 66.
 * The second warning opens only after the first screen is torn down, the map is paused and
 * resumed, and the close time is cleared, so the back press acts on a new screen.
 */
package com.lorvonex.androidsphere

import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.map.AndroidAutoDriverAssistanceActivity
import com.lorvonex.androidsphere.map.GEMNavInfoView
import com.lorvonex.androidsphere.status.AndroidAutoStatusActivity
import com.lorvonex.androidsphere.status.GEMAndroidAutoStatusView
import com.lorvonex.sdk.EngineScript
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The phone's side while the car shows the app: the status screen's "I am not driving" goes to the engine, and a
 * driver assistance warning opens its own screen on the phone, shows the engine's text and closes on a tap.
 */
@RunWith(RobolectricTestRunner::class)
class PhoneWhileInCarTest {

    @Test
    fun statusScreenAndDriverAssistanceWarning() {
        EnginePlayer.startToMap()
        EngineScript.play(GEMAndroidAutoStatusView::class.java, EngineScript.androidAutoStatus)
        EnginePlayer.call(GEMAndroidAutoStatusView, "open", 65L)
        val status = EnginePlayer.openStarted(AndroidAutoStatusActivity::class.java)
        val shown = EnginePlayer.shownTexts(status.window.decorView)
        assertTrue(shown.toString(), shown.containsAll(listOf("Connected to the car", "DISCONNECT", "I am not driving")))
        status.findViewById<android.view.View>(R.id.i_am_not_driving_button).performClick()
        EnginePlayer.settle()
        assertEquals(listOf("(65, ${GEMAndroidAutoStatusView.TAndroidAutoStatusViewField.EIAmNotDriving.ordinal})"),
            EngineScript.callsOf("GEMAndroidAutoStatusView", "didTapField"))

        // This static flag is set directly, before the refresh that is expected to open the
        // warning screen.
        GEMApplication.isAndroidAutoConnected = true
        EnginePlayer.call(GEMNavInfoView, "refreshDriverAssistanceImage", 66L)
        val warning = EnginePlayer.openStarted(AndroidAutoDriverAssistanceActivity::class.java)
        // The text is sent after the screen is already started, so it must reach a screen that is
        // open.
        EnginePlayer.call(GEMNavInfoView, "refreshDriverAssistanceText", 66L, "Keep your distance")
        assertTrue(EnginePlayer.shownTexts(warning.window.decorView).contains("Keep your distance"))
        // A tap on the container alone finishes the warning.
        warning.findViewById<android.view.View>(R.id.adas_container).performClick()
        assertTrue(warning.isFinishing)

        // Back closes the next warning too.
        EnginePlayer.opened.pause().stop().destroy()
        // The map is paused and resumed after the first warning's screen is gone, so it is in the
        // foreground again for the next refresh.
        EnginePlayer.mapController.pause().resume()
        // The close time is cleared to 0 right after the first warning closed, before the refresh
        // that must open the next one.
        GEMNavInfoView.driverAssistanceViewCloseTime = 0L
        EnginePlayer.call(GEMNavInfoView, "refreshDriverAssistanceImage", 66L)
        val nextWarning = EnginePlayer.openStarted(AndroidAutoDriverAssistanceActivity::class.java)
        nextWarning.onBackPressedDispatcher.onBackPressed()
        assertTrue(nextWarning.isFinishing)
    }
}
