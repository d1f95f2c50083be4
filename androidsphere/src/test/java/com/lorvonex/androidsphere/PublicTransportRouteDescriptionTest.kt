package com.lorvonex.androidsphere

import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.route.GEMPublicTransportRouteDescriptionView
import com.lorvonex.androidsphere.route.StationTapAction
import com.lorvonex.androidsphere.route.viewmodel.PublicTransportRouteDescriptionViewModel
import com.lorvonex.sdk.EngineScript
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The engine's description of a public transport route: a ride lists its stops and a walk its instructions, each
 * segment's stations read at the item index (segment + 1); a tap on a station goes back to the engine.
 */
@RunWith(RobolectricTestRunner::class)
class PublicTransportRouteDescriptionTest {

    @Test
    fun loadsRidesWithStopsAndWalksWithInstructionsAndCarriesAStationTap() {
        EnginePlayer.startToMap()
        EngineScript.play(GEMPublicTransportRouteDescriptionView::class.java, mapOf(
            "getTitle" to { "To the harbour" },
            "getRouteSegmentsCount" to { 2 },
            "getRouteSegmentName" to { args -> listOf("Tram 4", "Walk")[args[0] as Int] },
            "isWalking" to { args -> args[0] == 2 },
            "getStartStationName" to { args -> listOf("-", "Main Square", "Harbour Stop")[args[0] as Int] },
            "getNumberOfStops" to { args -> if (args[0] == 1) 2 else 0 },
            "getStopName" to { args -> listOf("Museum", "Market")[args[1] as Int] },
            "getInstructionsListCount" to { args -> if (args[0] == 2) 1 else 0 },
            "getInstructionText" to { "Turn left" }))

        val model = PublicTransportRouteDescriptionViewModel(61L)
        model.loadItems()
        assertEquals("To the harbour", model.title)
        val (ride, walk) = model.routeItem.tripSegments.map { it!! }
        assertEquals("Tram 4", ride.name)
        assertEquals("Main Square", ride.startStationName)
        assertEquals(listOf("Museum", "Market"), ride.stopNames!!.toList())
        assertTrue(ride.routeInstructionsList == null)
        assertEquals("Harbour Stop", walk.startStationName)
        assertTrue(walk.stopNames!!.isEmpty())
        assertEquals("Turn left", walk.routeInstructionsList!!.single()!!.simpleText)

        GEMSdk.post(StationTapAction(1))
        EngineScript.await("didTapItem(1)")
    }
}
