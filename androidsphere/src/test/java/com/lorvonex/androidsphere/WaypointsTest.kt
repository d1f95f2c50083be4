/*
 * Checks the waypoints screen against EngineScript.waypoints: the title and both stops show, only
 * the edit item is visible, and the taps reach the engine. callsOf reads each call back as its
 * arguments, with the id given to open first. A second screen with three stops checks that a
 * delete after a drag names the row's new place.
 */
package com.lorvonex.androidsphere

import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.lorvonex.androidsphere.adapters.ActionCompletionContract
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
        // The tap goes to the image_button inside the edit item's action view, not to the menu
        // item, so it is the view's own click listener that must report it.
        menu.findItem(R.id.edit_or_done_button).actionView!!.findViewById<View>(R.id.image_button).performClick()
        EnginePlayer.settle()
        assertEquals(listOf("(52, 0)"), EngineScript.callsOf("GEMWaypointsView", "didTapEditButton"))
        val list = waypoints.findViewById<RecyclerView>(R.id.route_info_list)
        // Adapter position 1 is the second stop, Work. Its delete reaches the engine as that
        // index, after the view id 52.
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.remove_button).performClick()
        EnginePlayer.settle()
        assertEquals(listOf("(52, 1, ${ListView.TActionType.EATDelete.ordinal})"),
            EngineScript.callsOf("GEMWaypointsView", "didChooseAction"))

        aDraggedRowDeletesTheWaypointAtItsNewPlace()
    }

    /** Three stops; the middle one is dragged to the end, then its delete is tapped. */
    private fun aDraggedRowDeletesTheWaypointAtItsNewPlace() {
        // With +, the later entries win, so only the count and texts change. play replaces the
        // whole GEMWaypointsView table, so every later call answers three stops.
        EngineScript.play(GEMWaypointsView::class.java, EngineScript.waypoints + mapOf<String, (Array<Any?>) -> Any?>(
            "getItemsCount" to { 3 },
            "getItemText" to { a -> listOf("Home", "Shop", "Work")[a[1] as Int] }))
        EnginePlayer.call(GEMWaypointsView, "open", 53L)
        val list = EnginePlayer.openStarted(WaypointsActivity::class.java).findViewById<RecyclerView>(R.id.route_info_list)
        (list.adapter as ActionCompletionContract).apply {
            onViewMoved(1, 2)
            onDragAndDropFinished(1, 2)
        }
        EnginePlayer.settle()
        // After moving 1 to 2, Shop sits at position 2. The engine must get index 2, its place
        // after the drop, not its old 1.
        list.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.remove_button).performClick()
        EnginePlayer.settle()
        // last() is needed because callsOf keeps every call of the run, including the earlier
        // delete on screen 52.
        assertEquals("(53, 2, ${ListView.TActionType.EATDelete.ordinal})",
            EngineScript.callsOf("GEMWaypointsView", "didChooseAction").last())
    }
}
