/*
 * Scripts ListView with a title and one chapter of two layers, opens GEMMapLayersView as view 71,
 * and lays the list out at phone size. The test checks that the title and layer names show, taps a
 * row and waits for didTapChapterItem. A second script puts an empty chapter before a chapter with
 * one layer. The first screen is finished and a new one is opened as view 72, whose single layer
 * must still show.
 */
package com.lorvonex.androidsphere

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.lorvonex.androidsphere.list.ListView
import com.lorvonex.androidsphere.map.GEMMapLayersView
import com.lorvonex.androidsphere.map.MapLayersActivity
import com.lorvonex.sdk.EngineScript
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The engine opens the map layers: the title and each chapter's layers show; a tap on a layer goes to the engine. */
@RunWith(RobolectricTestRunner::class)
class MapLayersTest {

    @Test
    fun opensWithTheLayersAndCarriesATap() {
        EnginePlayer.startToMap()
        // isChapterItemSelected marks only item 0, "Traffic", as selected.
        EngineScript.play(ListView::class.java, mapOf(
            "getTitle" to { "Map layers" },
            "getChaptersCount" to { 1 },
            "getChapterItemsCount" to { 2 },
            "getChapterItemText" to { args -> listOf("Traffic", "Webcams")[args[2] as Int] },
            "isChapterItemSelected" to { args -> args[2] == 0 }))

        EnginePlayer.call(GEMMapLayersView, "open", 71L)
        val layers = EnginePlayer.openStarted(MapLayersActivity::class.java)
        val rows = layers.findViewById<RecyclerView>(R.id.map_layers_list_view)
        // The list is measured and laid out by hand at 1080x1920, so its rows are bound before the
        // texts are read and a holder is looked up.
        rows.measure(exactly(1080), exactly(1920))
        rows.layout(0, 0, 1080, 1920)
        val shown = EnginePlayer.shownTexts(layers.window.decorView)
        assertTrue(shown.toString(), shown.containsAll(listOf("Map layers", "Traffic", "Webcams")))

        // Position 0 is the chapter's header; the second layer is at 2.
        rows.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        // Adapter position 2 minus the header at position 0 gives item 1 of chapter 0.
        EngineScript.await("didTapChapterItem(71, 0, 1)")

        // A chapter with no layers before one with layers: the later chapter's layers still show.
        EngineScript.play(ListView::class.java, mapOf(
            "getTitle" to { "Map layers" },
            "getChaptersCount" to { 2 },
            "getChapterItemsCount" to { args -> if (args[1] == 0) 0 else 1 },
            "getChapterItemText" to { "Traffic" }))
        // Finishing the first screen leaves the one opened for view 72 as the one examined.
        layers.finish()
        EnginePlayer.call(GEMMapLayersView, "open", 72L)
        val moreLayers = EnginePlayer.openStarted(MapLayersActivity::class.java)
        val moreRows = moreLayers.findViewById<RecyclerView>(R.id.map_layers_list_view)
        moreRows.measure(exactly(1080), exactly(1920))
        moreRows.layout(0, 0, 1080, 1920)
        val moreShown = EnginePlayer.shownTexts(moreLayers.window.decorView)
        // "Traffic" can only come from the second chapter, because the first answers 0 items;
        // seeing it shows the empty chapter does not hide the later one.
        assertTrue(moreShown.toString(), moreShown.contains("Traffic"))
    }

    /**
     * Builds an EXACTLY measure spec of the given size.
     */
    private fun exactly(size: Int) = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
}
