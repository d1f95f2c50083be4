/*
 * Opens the engine's public transport routes as a stand-alone screen with id 54, checks the shown
 * texts, taps a row and then tries the up arrow. The tapped adapter position and the index the
 * engine gets differ: position 2 must come back as route 1, so the list's positions run one ahead
 * of the engine's indexes here.
 */
package com.lorvonex.androidsphere

import androidx.recyclerview.widget.RecyclerView
import com.lorvonex.androidsphere.route.GEMPublicTransportRoutesView
import com.lorvonex.androidsphere.route.PublicTransportRoutesActivity
import com.lorvonex.sdk.EngineScript
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Public transport routes: the engine's routes show; the chosen one goes back to the engine. */
@RunWith(RobolectricTestRunner::class)
class PublicTransportRoutesTest {

    @Test
    fun publicTransportRoutesListTheEnginesRoutesAndSendTheChosenOne() {
        EnginePlayer.startToMap()
        EngineScript.play(GEMPublicTransportRoutesView::class.java, EngineScript.publicTransportRoutes)
        EnginePlayer.call(GEMPublicTransportRoutesView, "open", 54L,
            GEMPublicTransportRoutesView.TPublicTransportRoutesViewType.EStandAloneView.ordinal)
        val routes = EnginePlayer.openStarted(PublicTransportRoutesActivity::class.java)
        val shown = EnginePlayer.shownTexts(routes.window.decorView)
        assertTrue(shown.toString(), shown.containsAll(listOf("Public transport", "25 min", "40 min")))

        val list = routes.findViewById<RecyclerView>(R.id.routes_list)
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, and the !!
        // turns that into a failure at this line.
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        EnginePlayer.settle()
        assertEquals(listOf("(54, 1)"), EngineScript.callsOf("GEMPublicTransportRoutesView", "didTapItem"))

        // The up arrow closes the list and sends no sort.
        shadowOf(routes).clickMenuItem(android.R.id.home)
        EnginePlayer.settle()
        assertTrue(routes.isFinishing)
        // The empty list shows that no sort call reached the engine, not just that a different
        // call did.
        assertEquals(emptyList<String>(), EngineScript.callsOf("GEMPublicTransportRoutesView", "didTapSortMenuItem"))
    }
}
