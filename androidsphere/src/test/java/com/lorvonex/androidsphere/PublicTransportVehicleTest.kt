/*
 * Drives one scripted trip view from open to exit. EngineScript answers stand in for the engine's
 * getters, and EnginePlayer opens the view with id 51. The test then reads the fragment, goes into
 * the first pager page's station list, and taps the agency row and the exit button. The steps
 * depend on their order: the fragment must exist before its pager is read, and the list must be
 * measured and laid out before any row can be looked up.
 */
package com.lorvonex.androidsphere

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.lorvonex.androidsphere.route.GEMPublicTransportVehicleView
import com.lorvonex.androidsphere.route.PublicTransportVehicleFragment
import com.lorvonex.androidsphere.web.WebActivity
import com.lorvonex.sdk.EngineScript
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The engine opens a public transport vehicle's trip on the map: its line, destination and stations show; the
 * agency's name opens its web page, and the exit button closes the view back to the engine.
 */
@RunWith(RobolectricTestRunner::class)
class PublicTransportVehicleTest {

    @Test
    fun opensWithTheTripAndCarriesTheAgencyAndTheExit() {
        val map = EnginePlayer.startToMap()
        // The station answer takes args[2] as the row index, so with two stations index 0 gives
        // "Main Square" and index 1 gives "Harbour".
        EngineScript.play(GEMPublicTransportVehicleView::class.java, mapOf(
            "getVehicleName" to { "Tram 4" },
            "getVehicleDestination" to { "Harbour" },
            "getAgencyName" to { "City Transit" },
            "getAgencyURL" to { "https://transit.example/" },
            "getPagesCount" to { 1 },
            "getStationsCount" to { 2 },
            "getStationName" to { args -> listOf("Main Square", "Harbour")[args[2] as Int] }))

        EnginePlayer.call(GEMPublicTransportVehicleView, "open", 51L)
        val fragment = map.supportFragmentManager.fragments.filterIsInstance<PublicTransportVehicleFragment>().single()
        val shown = EnginePlayer.shownTexts(fragment.requireView())
        assertTrue(shown.toString(), "Tram 4" in shown && "Harbour" in shown)

        // The trip's page lists the stations, then the agency.
        val pager = fragment.requireView().findViewById<ViewPager2>(R.id.vehicles_pager)
        // ViewPager2's only child is its internal RecyclerView, so position 0 there is the first
        // page; the !! fails the test if that page is not bound.
        val page = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(0)!!.itemView
        val stations = page.findViewById<RecyclerView>(R.id.pager_list)
        // An exact 1080 by 1200 size lets the list bind its rows, so the holders at positions 0 to
        // 2 used below exist.
        stations.measure(exactly(1080), exactly(1200))
        stations.layout(0, 0, 1080, 1200)
        val stationTexts = EnginePlayer.shownTexts(stations)
        assertTrue(stationTexts.toString(), "Main Square" in stationTexts)
        EngineScript.await("didTapStation(51, 0, 0)")

        // The two stations take positions 0 and 1, so the agency row follows at 2.
        stations.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<TextView>(R.id.agency_name).performClick()
        val web = shadowOf(map).nextStartedActivity
        assertEquals(WebActivity::class.java.name, web.component?.className)
        assertEquals("https://transit.example/", web.getStringExtra("url"))

        fragment.requireView().findViewById<View>(R.id.exit_button).performClick()
        EngineScript.await("didCloseView(51)")
    }

    private fun exactly(size: Int) = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
}
