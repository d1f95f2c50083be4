/*
 * Checks both presentations of the search view. The full-screen mode ordinal starts SearchActivity
 * for id 71, where typed text and a tapped row must each reach the engine exactly once. The
 * resizable mode ordinal for id 72 puts SearchFragment on the map under its fragmentTag. The
 * refreshItems call between the typing and the tap makes the list show the played places.
 */
package com.lorvonex.androidsphere

import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.search.SearchView
import com.lorvonex.androidsphere.list.ListView
import com.lorvonex.androidsphere.search.GEMSearchView
import com.lorvonex.androidsphere.search.SearchActivity
import com.lorvonex.androidsphere.search.SearchFragment
import com.lorvonex.sdk.EngineScript
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Find a place: the engine opens the search full screen (SearchActivity) or over the map (SearchFragment); typed text
 * goes to the engine as the filter, the engine's places show, and the tapped place goes back to the engine.
 */
@RunWith(RobolectricTestRunner::class)
class SearchTest {

    @Test
    fun typedTextAndTheTappedPlaceGoToTheEngine() {
        val map = EnginePlayer.startToMap()
        EngineScript.play(GEMSearchView::class.java, EngineScript.search)
        EnginePlayer.call(GEMSearchView, "open", 71L, ListView.TViewPresentationMode.EFullScreenView.ordinal)
        val search = EnginePlayer.openStarted(SearchActivity::class.java)
        search.findViewById<SearchView>(R.id.search_view).editText.setText("cafe")
        EnginePlayer.settle()
        // Exactly one filter call, with view id 71 and the typed text, is expected after settling.
        assertEquals(listOf("(71, cafe)"), EngineScript.callsOf("GEMSearchView", "didChangeFilterValue"))
        EnginePlayer.call(GEMSearchView, "refreshItems", 71L)
        val list = search.findViewById<RecyclerView>(R.id.search_list)
        assertTrue(EnginePlayer.shownTexts(list).toString(), EnginePlayer.shownTexts(list).containsAll(listOf("Central Cafe", "Cafe Europa")))
        // Row 1 is the second place, so the engine gets "(71, 1)".
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        EnginePlayer.settle()
        assertEquals(listOf("(71, 1)"), EngineScript.callsOf("GEMSearchView", "didTapItem"))

        EnginePlayer.call(GEMSearchView, "open", 72L, ListView.TViewPresentationMode.EResizableView.ordinal)
        EnginePlayer.idle()
        val overMap = map.supportFragmentManager.findFragmentByTag(SearchFragment.fragmentTag)!!.requireView()
        // The same played answers fill the fragment's list over the map.
        assertTrue(EnginePlayer.shownTexts(overMap).toString(), EnginePlayer.shownTexts(overMap).contains("Central Cafe"))
    }
}
