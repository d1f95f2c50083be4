/*
 * Checks the distance and unit the car view makes from a meter count, once the car host and engine
 * run so the engine's metric system applies.
 */
package com.lorvonex.androidsphere

import androidx.car.app.model.Distance
import com.lorvonex.androidsphere.androidauto.map.GEMAndroidAutoMapView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The car's distances (rows, routes, turns) round to the steps it shows, in the engine's unit system (metric). */
@RunWith(RobolectricTestRunner::class)
class CarDistanceTest {
    @Test
    fun metricDistancesRoundToTheStepsTheCarShows() {
        CarTestHost.start()
        EnginePlayer.awaitEngine()

        fun shown(meters: Int) = GEMAndroidAutoMapView.getDistance(meters).let { it.displayDistance to it.displayUnit }
        // Below a kilometer the meters round to a shown step: 42 to 40, 147 to 150, 237 to 225.
        assertEquals(40.0 to Distance.UNIT_METERS, shown(42))
        assertEquals(150.0 to Distance.UNIT_METERS, shown(147))
        assertEquals(225.0 to Distance.UNIT_METERS, shown(237))
        // From 980 on, kilometers show: one decimal for 1234, whole kilometers for 123456.
        assertEquals(1.0 to Distance.UNIT_KILOMETERS, shown(980))
        assertEquals(1.2 to Distance.UNIT_KILOMETERS, shown(1234))
        assertEquals(123.0 to Distance.UNIT_KILOMETERS, shown(123456))
    }
}
