/*
 * Opens the roadblocks screen with id 55 over scripted answers and checks the title and the first
 * roadblock's text. It then taps row 0 and expects exactly one didTapItem call carrying the id and
 * that row.
 */
package com.lorvonex.androidsphere

import androidx.recyclerview.widget.RecyclerView
import com.lorvonex.androidsphere.roadblock.GEMRoadblocksView
import com.lorvonex.androidsphere.roadblock.RoadblocksActivity
import com.lorvonex.sdk.EngineScript
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Roadblocks: the engine's roadblocks show; a tapped one goes back to the engine. */
@RunWith(RobolectricTestRunner::class)
class RoadblocksTest {

    @Test
    fun roadblocksListTheEnginesRoadblocksAndSendTheTappedOne() {
        EnginePlayer.startToMap()
        EngineScript.play(GEMRoadblocksView::class.java, EngineScript.roadblocks)
        EnginePlayer.call(GEMRoadblocksView, "open", 55L)
        val roadblocks = EnginePlayer.openStarted(RoadblocksActivity::class.java)
        val shown = EnginePlayer.shownTexts(roadblocks.window.decorView)
        // The shown texts are the assertion message, so a failure prints what the screen held.
        assertTrue(shown.toString(), shown.containsAll(listOf("Roadblocks", "A1 closure")))

        roadblocks.findViewById<RecyclerView>(R.id.roadblocks_list).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Settling lets the click's work run before the recorded calls are read.
        EnginePlayer.settle()
        assertEquals(listOf("(55, 0)"), EngineScript.callsOf("GEMRoadblocksView", "didTapItem"))
    }
}
