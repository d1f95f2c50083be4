package com.lorvonex.androidsphere

import android.view.ViewGroup
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import com.lorvonex.androidsphere.route.AgenciesActivity
import com.lorvonex.androidsphere.route.GEMPublicTransportRouteDescriptionView
import com.lorvonex.androidsphere.route.PublicTransportRouteDescriptionActivity
import com.lorvonex.sdk.EngineScript
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The engine opens the description of a public transport route: a ride lists its stops and a walk its
 * instructions (each segment's stations read at the item index, segment + 1), then the arrival and the agency
 * row; a station tap and a row tap go back to the engine, the agency row opens the engine's agencies, and the
 * engine's close closes the screen and tells the engine.
 */
@RunWith(RobolectricTestRunner::class)
class PublicTransportRouteDescriptionTest {

    @Test
    fun opensWithARideAndAWalkAndCarriesTheTapsTheAgenciesAndTheClose() {
        EnginePlayer.startToMap()
        EngineScript.play(GEMPublicTransportRouteDescriptionView::class.java, mapOf(
            "getTitle" to { "To the harbour" },
            "getAgencyText" to { "Agencies" },
            "getRouteSegmentsCount" to { 2 },
            "getRouteSegmentName" to { args -> listOf("Tram 4", "Walk")[args[0] as Int] },
            "isWalking" to { args -> args[0] == 2 },
            "getStartStationName" to { args -> listOf("-", "Main Square", "Harbour Stop")[args[0] as Int] },
            "getStopStationName" to { args -> listOf("-", "Harbour Stop", "Pier 3")[args[0] as Int] },
            "getNumberOfStops" to { args -> if (args[0] == 1) 2 else 0 },
            "getStopName" to { args -> listOf("Museum", "Market")[args[1] as Int] },
            "getInstructionsListCount" to { args -> if (args[0] == 2) 1 else 0 },
            "getInstructionText" to { "Turn left" },
            "getAgenciesCount" to { 1 },
            "getAgencyName" to { "City Transit" }))

        EnginePlayer.call(GEMPublicTransportRouteDescriptionView, "open", 61L)
        val screen = EnginePlayer.openStarted(PublicTransportRouteDescriptionActivity::class.java)
        val controller = EnginePlayer.opened
        assertTrue("To the harbour" in EnginePlayer.shownTexts(screen.window.decorView))
        val rows = screen.findViewById<ListView>(R.id.routeDescriptionItemsList)
        EnginePlayer.layOut(rows)
        assertEquals(listOf("Main Square", "Tram 4", "Museum", "Market", "Harbour Stop", "Walk", "Turn left", "Pier 3",
            "Agencies"), EnginePlayer.shownTexts(rows))

        // The ride's second stop, then the walk's row.
        rows.getChildAt(0).findViewById<ViewGroup>(R.id.segment_stations_container).getChildAt(1).performClick()
        rows.getChildAt(1).performClick()
        EnginePlayer.settle()
        assertEquals(listOf("(1)", "(2)"), EngineScript.callsOf("GEMPublicTransportRouteDescriptionView", "didTapItem"))

        rows.getChildAt(3).performClick()
        val agencies = EnginePlayer.openStarted(AgenciesActivity::class.java)
        val agencyList = agencies.findViewById<RecyclerView>(R.id.agencies_list)
        EnginePlayer.layOut(agencyList)
        assertEquals(listOf("City Transit"), EnginePlayer.shownTexts(agencyList))

        EnginePlayer.call(GEMPublicTransportRouteDescriptionView, "close", 61L)
        assertTrue(screen.isFinishing)
        controller.destroy()
        EngineScript.await("didCloseView(61)")
    }
}
