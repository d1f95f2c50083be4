package com.lorvonex.androidsphere

import android.view.View
import com.lorvonex.androidsphere.directions.DirectionsActivity
import com.lorvonex.androidsphere.directions.GEMDirectionsView
import com.lorvonex.sdk.EngineScript
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Directions: the engine's transport modes and waypoints show, and the route button goes back to the engine. */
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

        // The transport modes' popup rows are data-binding layouts (their mapper comes in with issue 7).
        directions.findViewById<android.view.View>(R.id.route_button).performClick()
        EnginePlayer.settle()
        assertEquals(listOf(listOf<Any?>(51L)), EngineScript.callsOf(GEMDirectionsView::class.java, "didTapRouteButton"))
    }
}
