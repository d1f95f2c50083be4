/*
 * Plays the scripted history answers to GEMHistoryView as view 73, then calls
 * refreshItemsInAllPages so the pager's list fills. The test checks for two places and taps
 * position 1, expecting didTapItem with viewId 73, page 0 and item 1. Finally showsAddedPage
 * scripts three pages, refreshes, turns to the last page and checks that it shows "Old town" and
 * "Harbour".
 */
package com.lorvonex.androidsphere

import androidx.recyclerview.widget.RecyclerView
import com.lorvonex.androidsphere.history.GEMHistoryView
import com.lorvonex.androidsphere.history.HistoryActivity
import com.lorvonex.sdk.EngineScript
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** History: the engine's pages show their places; the tapped place goes back to the engine with its page. */
@RunWith(RobolectricTestRunner::class)
class HistoryTest {

    @Test
    fun historyListsThePlacesAndSendsTheTappedOne() {
        EnginePlayer.startToMap()
        EngineScript.play(GEMHistoryView::class.java, EngineScript.history)
        EnginePlayer.call(GEMHistoryView, "open", 73L)
        val history = EnginePlayer.openStarted(HistoryActivity::class.java)
        // The places are read from pager_list only after this refresh.
        EnginePlayer.call(GEMHistoryView, "refreshItemsInAllPages", 73L)
        val page = history.findViewById<RecyclerView>(R.id.pager_list)
        assertTrue(EnginePlayer.shownTexts(page).toString(), EnginePlayer.shownTexts(page).containsAll(listOf("Home", "Airport")))
        page.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Lets the tap's post to the engine's thread run before the recorded calls are read.
        EnginePlayer.settle()
        assertEquals(listOf("(73, 0, 1)"), EngineScript.callsOf("GEMHistoryView", "didTapItem"))

        // A page that the engine adds later shows its places.
        EnginePlayer.showsAddedPage(GEMHistoryView, EngineScript.history, 73L, history.findViewById(R.id.history_pager_view),
            listOf(listOf("Home", "Airport"), listOf("Route to work", "Route home"), listOf("Old town", "Harbour")))
    }
}
