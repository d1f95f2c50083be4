package com.lorvonex.androidsphere

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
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
        EnginePlayer.call(GEMHistoryView, "refreshItemsInAllPages", 73L)
        val page = history.findViewById<RecyclerView>(R.id.pager_list)
        assertTrue(EnginePlayer.shownTexts(page).toString(), EnginePlayer.shownTexts(page).containsAll(listOf("Home", "Airport")))
        page.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        EnginePlayer.settle()
        assertEquals(listOf("(73, 0, 1)"), EngineScript.callsOf("GEMHistoryView", "didTapItem"))

        // A page that the engine adds later shows its places.
        val places = listOf(listOf("Home", "Airport"), listOf("Route to work", "Route home"), listOf("Old town", "Harbour"))
        EngineScript.play(GEMHistoryView::class.java, EngineScript.history +
            mapOf("getPagesCount" to { _ -> 3 }, "getItemText" to { a -> places[a[1] as Int][a[2] as Int] }))
        EnginePlayer.call(GEMHistoryView, "refreshItemsInAllPages", 73L)
        val pager = history.findViewById<ViewPager2>(R.id.history_pager_view)
        pager.setCurrentItem(2, false)
        EnginePlayer.layOut(pager)
        EnginePlayer.idle()
        assertTrue(EnginePlayer.shownTexts(pager).toString(), EnginePlayer.shownTexts(pager).containsAll(listOf("Old town", "Harbour")))
    }
}
