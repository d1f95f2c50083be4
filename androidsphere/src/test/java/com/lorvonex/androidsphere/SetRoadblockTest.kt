package com.lorvonex.androidsphere

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.lorvonex.androidsphere.roadblock.GEMSetRoadblockView
import com.lorvonex.androidsphere.roadblock.SetRoadblockActivity
import com.lorvonex.sdk.EngineScript
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Set roadblock: the engine's fields show; a vehicle type and Done send the name and the time span (one hour from now) to the engine. */
@RunWith(RobolectricTestRunner::class)
class SetRoadblockTest {

    @Test
    fun setRoadblockShowsTheEnginesFieldsAndSendsTheNamedSpan() {
        EnginePlayer.startToMap()
        EngineScript.play(GEMSetRoadblockView::class.java, EngineScript.setRoadblock)
        EnginePlayer.call(GEMSetRoadblockView, "open", 57L)
        val screen = EnginePlayer.openStarted(SetRoadblockActivity::class.java)
        EnginePlayer.idle()
        val shown = EnginePlayer.shownTexts(screen.window.decorView)
        assertTrue(shown.toString(), shown.containsAll(listOf("Set roadblock", "From", "To", "Car", "Truck", "Bike")))

        // The vehicle chosen after the "To" end is picked still reaches the engine (the chips keep their own choice).
        screen.findViewById<View>(R.id.right_button).performClick()
        screen.findViewById<View>(R.id.truck_chip).performClick()
        EnginePlayer.settle()
        assertEquals(listOf("(57, 1)"), EngineScript.callsOf("GEMSetRoadblockView", "didSelectTransportMode"))

        // The keyboard's Done sends no empty name and keeps the screen open.
        val name = screen.findViewById<TextView>(R.id.roadblock_name_input)
        name.setText("")
        name.onEditorAction(EditorInfo.IME_ACTION_DONE)
        EnginePlayer.settle()
        assertFalse(screen.isFinishing)
        assertTrue(EngineScript.callsOf("GEMSetRoadblockView", "didTapDoneButton").isEmpty())

        name.setText("Bridge works")
        screen.findViewById<TextView>(R.id.toolbar_button).performClick()
        EnginePlayer.settle()
        val done = EngineScript.callsOf("GEMSetRoadblockView", "didTapDoneButton").single().trim('(', ')').split(", ")
        assertEquals(listOf("57", "Bridge works"), done.take(2))
        assertEquals(3_600_000L, done[3].toLong() - done[2].toLong())
    }
}
