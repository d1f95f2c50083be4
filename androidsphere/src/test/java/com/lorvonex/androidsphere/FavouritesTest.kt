/*
 * Opens the favourites screen as the engine would. The ListView natives are scripted with one
 * sort-type chapter of two names, and the screen is opened through GEMFavouritesView as view 31.
 * The test waits for the screen's didCreateView report before reading what is shown. It then taps
 * one list row and waits for the engine call that names chapter 0 and item 1.
 */
package com.lorvonex.androidsphere

import androidx.recyclerview.widget.RecyclerView
import com.lorvonex.androidsphere.favourites.FavouritesActivity
import com.lorvonex.androidsphere.favourites.GEMFavouritesView
import com.lorvonex.androidsphere.list.ListView
import com.lorvonex.sdk.EngineScript
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The favourites list as the engine opens it: it shows the engine's favourites and sends the tapped one back. */
@RunWith(RobolectricTestRunner::class)
class FavouritesTest {

    @Test
    fun favouritesListShowsTheEnginesFavouritesAndSendsTheTappedOne() {
        EnginePlayer.startToMap()
        val names = listOf("Home", "Work")
        // getChapterItemText picks the name by args[2], the item index within the chapter;
        // getSortType answers twice that index.
        EngineScript.play(ListView::class.java, mapOf(
            "getChaptersCount" to { 1 },
            "getChapterType" to { ListView.TChapterType.ESort.ordinal },
            "getChapterItemsCount" to { names.size },
            "getChapterItemText" to { args -> names[args[2] as Int] },
            "getSortType" to { args -> 2 * (args[2] as Int) }))

        EnginePlayer.call(GEMFavouritesView, "open", 31L)
        val favourites = EnginePlayer.openStarted(FavouritesActivity::class.java)
        // Reading the shown texts waits until the screen has reported didCreateView for view 31.
        EngineScript.await("didCreateView(31)")
        val shown = EnginePlayer.shownTexts(favourites.window.decorView)
        assertTrue(shown.toString(), shown.containsAll(names))

        // the sort header comes first, then the chapter's favourites
        val list = favourites.findViewById<RecyclerView>(R.id.favourites_list)
        // Adapter position 2 maps to item index 1 ("Work"), so the awaited call carries chapter 0,
        // item 1; the !! fails the test if that row was never bound.
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        EngineScript.await("didTapChapterItem(31, 0, 1)")
    }
}
