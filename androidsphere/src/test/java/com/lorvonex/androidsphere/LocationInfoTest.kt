/*
 * Opens the GPS status screen through Native's showLocationInfoView with a title, a flag and
 * accuracy 7.6. The test then feeds it GNSS status through Robolectric's shadow LocationManager.
 * The satellite helper builds GPS entries with a fixed elevation and azimuth, and its used flag
 * sets the ephemeris, almanac and used-in-fix flags together. After each simulated status the main
 * looper is idled, so the callback runs before the counts, the signal average and the chart are
 * read.
 */
package com.lorvonex.androidsphere

import android.Manifest
import android.content.Context
import android.location.GnssStatus
import android.location.LocationManager
import android.widget.TextView
import com.github.mikephil.charting.charts.BarChart
import com.lorvonex.androidsphere.location.LocationInfoActivity
import com.lorvonex.androidsphere.native_.Native
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The GPS status screen that the engine opens: the accuracy it gives, then the satellites the receiver reports
 * (in view, in use, the average signal of those in use); the exit button closes it.
 */
@RunWith(RobolectricTestRunner::class)
class LocationInfoTest {

    /**
     * addSatellite takes constellation, svid, cn0, elevation 30, azimuth 90, hasEphemeris,
     * hasAlmanac, usedInFix, then no carrier frequency and no baseband cn0.
     */
    private fun GnssStatus.Builder.satellite(svid: Int, cn0: Float, used: Boolean) =
        addSatellite(GnssStatus.CONSTELLATION_GPS, svid, cn0, 30f, 90f, used, used, used, false, 0f, false, 0f)

    @Test
    fun showsTheSatellitesInViewAndInUse() {
        EnginePlayer.startToMap()
        // Granted before the screen opens, because registering for GNSS status needs fine
        // location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        EnginePlayer.call(Native, "showLocationInfoView", "GPS status", true, 7.6f)
        val info = EnginePlayer.openStarted(LocationInfoActivity::class.java)
        // Accuracy 7.6 shows as "7", so the fraction is dropped; rounding it would give "8".
        assertEquals("7", info.findViewById<TextView>(R.id.accuracy_value).text.toString())

        val gps = info.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(gps).simulateGnssStatus(GnssStatus.Builder()
            .satellite(3, 35.5f, true).satellite(7, 40.5f, true).satellite(12, 20f, false).build())
        EnginePlayer.idle()
        assertEquals("3", info.findViewById<TextView>(R.id.in_view_value).text.toString())
        assertEquals("2", info.findViewById<TextView>(R.id.in_use_value).text.toString())
        // Worked value: the two used satellites give (35.5 + 40.5) / 2 = 38.00; counting the
        // unused one's 20 would give 32.00.
        assertEquals("38.00", info.findViewById<TextView>(R.id.average_snr_value).text.toString())
        assertTrue(EnginePlayer.shownTexts(info.window.decorView).contains("GPS status"))

        // Satellites of two systems with the same number each get their bar.
        shadowOf(gps).simulateGnssStatus(GnssStatus.Builder().satellite(3, 35.5f, true)
            .addSatellite(GnssStatus.CONSTELLATION_GLONASS, 3, 40.5f, 30f, 90f, true, true, true, false, 0f, false, 0f).build())
        EnginePlayer.idle()
        // Both satellites have svid 3, one on GPS and one on GLONASS; two entries show that the
        // constellation keeps them apart.
        assertEquals(2, info.findViewById<BarChart>(R.id.satellites_chart).data.entryCount)

        info.findViewById<android.view.View>(R.id.exit_button).performClick()
        assertTrue(info.isFinishing)
    }
}
