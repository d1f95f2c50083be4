/*
 * Covers both presentations in turn. The full-screen mode ordinal opens RouteDescriptionActivity
 * for view 53. After that activity is finished, the pager view 56 shows a fragment that is found
 * on the map by its tag. In each form a tapped row must come back as one didTapItem call, with the
 * page index added for the pager form.
 */
package com.lorvonex.androidsphere

import androidx.recyclerview.widget.RecyclerView
import com.lorvonex.androidsphere.list.ListView
import com.lorvonex.androidsphere.route.GEMRouteDescriptionPagerView
import com.lorvonex.androidsphere.route.GEMRouteDescriptionView
import com.lorvonex.androidsphere.route.RouteDescriptionActivity
import com.lorvonex.sdk.EngineScript
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Route description, full screen and as pages over the map: the engine's turns show; a tapped turn goes back to the engine. */
@RunWith(RobolectricTestRunner::class)
class RouteDescriptionTest {

    @Test
    fun routeDescriptionListsTurnsAndSendsTheTappedOne() {
        EnginePlayer.startToMap()
        EngineScript.play(GEMRouteDescriptionView::class.java, EngineScript.routeDescription)
        EnginePlayer.call(GEMRouteDescriptionView, "open", 53L, ListView.TViewPresentationMode.EFullScreenView.ordinal)
        val description = EnginePlayer.openStarted(RouteDescriptionActivity::class.java)
        val list = description.findViewById<RecyclerView>(R.id.route_description_list)
        assertTrue(EnginePlayer.shownTexts(list).toString(), EnginePlayer.shownTexts(list).contains("Arrive"))

        // Position 1 is the second turn, so the expected call is "(53, 1)".
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        EnginePlayer.settle()
        assertEquals(listOf("(53, 1)"), EngineScript.callsOf("GEMRouteDescriptionView", "didTapItem"))
        // Finishing the activity ends the first part; the pager view below has its own answers and
        // id.
        description.finish()

        EngineScript.play(GEMRouteDescriptionPagerView::class.java, EngineScript.routeDescriptionPager)
        EnginePlayer.call(GEMRouteDescriptionPagerView, "open", 56L)
        val pages = EnginePlayer.map.supportFragmentManager.findFragmentByTag("RouteDescriptionPagerFragment")!!.requireView()
        val page = pages.findViewById<RecyclerView>(R.id.pager_list)
        // The message prints the texts of the whole pager, while the check reads only the current
        // page's list.
        assertTrue(EnginePlayer.shownTexts(pages).toString(), EnginePlayer.shownTexts(page).contains("Arrive"))
        page.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        EnginePlayer.settle()
        // The pager call carries the view id 56, page 0 and row 1.
        assertEquals(listOf("(56, 0, 1)"), EngineScript.callsOf("GEMRouteDescriptionPagerView", "didTapItem"))
    }
}
