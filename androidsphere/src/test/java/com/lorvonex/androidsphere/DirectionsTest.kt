/*
 * Opens the directions screen as the engine does, with the engine's answers scripted, then opens
 * the transport mode popup, checks its rows and their checked state, picks a row and taps Route,
 * reading each call the app sends back to the engine. The popup is reached through the activity's
 * private field, since a PopupWindow lives outside the activity's view tree.
 */
package com.lorvonex.androidsphere

import android.os.Looper
import android.view.View
import android.widget.PopupWindow
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.lorvonex.androidsphere.directions.DirectionsActivity
import com.lorvonex.androidsphere.directions.GEMDirectionsView
import com.lorvonex.sdk.EngineScript
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Directions: the engine's transport modes and waypoints show, and a picked transport mode and the route button go back to the engine. */
@RunWith(RobolectricTestRunner::class)
class DirectionsTest {

    @Test
    fun directionsShowsTheEnginesTransportModesAndSendsTheChosenOne() {
        EnginePlayer.startToMap()
        EngineScript.play(GEMDirectionsView::class.java, EngineScript.directions)
        EnginePlayer.call(GEMDirectionsView, "open", 51L)
        val directions = EnginePlayer.openStarted(DirectionsActivity::class.java)
        val shown = EnginePlayer.shownTexts(directions.window.decorView)
        assertTrue(shown.toString(), "Route" in shown)

        // The transport mode chip opens the popup of the engine's modes, the chosen one checked; a row picks another.
        directions.findViewById<View>(R.id.choose_transport_mode_button).performClick()
        val popup = DirectionsActivity::class.java.getDeclaredField("popupWindow").apply { isAccessible = true }.get(directions) as PopupWindow
        assertTrue(popup.isShowing)
        val rows = popup.contentView.findViewById<RecyclerView>(R.id.dialog_list)
        // The popup's list is laid out by hand so it has a size and can make rows.
        EnginePlayer.layOut(rows)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) // the rows bind on the next frame
        // Three rows, one per mode in the script; a missing holder fails on the null assertion.
        val rowViews = (0 until 3).map { rows.findViewHolderForAdapterPosition(it)!!.itemView }
        val modes = rowViews.map { it.findViewById<RadioButton>(R.id.choose_route_type_radio_btn) }
        assertEquals(listOf("Car", "Walk", "Bike"), modes.map { it.text.toString() })
        // Only Walk is checked, the mode the script reports as chosen.
        assertEquals(listOf(false, true, false), modes.map { it.isChecked })
        // The third row is Bike at index 2, which the engine receives; the pick also closes the
        // popup.
        rowViews[2].performClick()
        EnginePlayer.settle()
        assertEquals(listOf("(51, 2)"), EngineScript.callsOf("GEMDirectionsView", "didTapTransportMode"))
        assertTrue(!popup.isShowing)

        directions.findViewById<android.view.View>(R.id.route_button).performClick()
        EnginePlayer.settle()
        assertEquals(listOf("(51)"), EngineScript.callsOf("GEMDirectionsView", "didTapRouteButton"))
    }
}
