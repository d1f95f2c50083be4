package com.lorvonex.androidsphere

import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.lorvonex.androidsphere.list.ListView
import com.lorvonex.androidsphere.waypoints.GEMWaypointsView
import com.lorvonex.androidsphere.waypoints.WaypointsActivity
import com.lorvonex.sdk.EngineScript
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Waypoints: the engine's stops show; only the pen shows in the toolbar; it and a row's delete go back to the engine. */
@RunWith(RobolectricTestRunner::class)
class WaypointsTest {

    @Test
    fun waypointsListTheEnginesStopsAndSendEditAndDelete() {
        EnginePlayer.startToMap()
        EngineScript.play(GEMWaypointsView::class.java, EngineScript.waypoints)
        EnginePlayer.call(GEMWaypointsView, "open", 52L)
        val waypoints = EnginePlayer.openStarted(WaypointsActivity::class.java)
        val shown = EnginePlayer.shownTexts(waypoints.window.decorView)
        assertTrue(shown.toString(), shown.containsAll(listOf("Waypoints", "Home", "Work")))

        val menu = waypoints.findViewById<Toolbar>(R.id.toolbar).menu
        assertEquals(listOf(true, false, false), listOf(R.id.edit_or_done_button, R.id.share_button, R.id.show_on_map_button).map { menu.findItem(it).isVisible })
        menu.findItem(R.id.edit_or_done_button).actionView!!.findViewById<View>(R.id.image_button).performClick()
        EnginePlayer.settle()
        assertEquals(listOf("(52, 0)"), EngineScript.callsOf("GEMWaypointsView", "didTapEditButton"))
        val list = waypoints.findViewById<RecyclerView>(R.id.route_info_list)
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.remove_button).performClick()
        EnginePlayer.settle()
        assertEquals(listOf("(52, 1, ${ListView.TActionType.EATDelete.ordinal})"),
            EngineScript.callsOf("GEMWaypointsView", "didChooseAction"))
    }
}
