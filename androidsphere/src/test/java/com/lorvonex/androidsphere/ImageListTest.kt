package com.lorvonex.androidsphere

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvonex.androidsphere.map.GEMLocationDetailsView
import com.lorvonex.androidsphere.map.ImageListActivity
import com.lorvonex.sdk.EngineScript
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A place's Wikipedia images come from the engine one by one into the details panel; tapping one opens them full
 * screen on that image, with its caption; the exit button closes them.
 */
@RunWith(RobolectricTestRunner::class)
class ImageListTest {

    @Test
    fun engineImagesShowAndATapOpensThemFullScreen() {
        EnginePlayer.startToMap()
        EngineScript.play(GEMLocationDetailsView::class.java, mapOf(
            "getText" to { "Old Bridge" },
            "getWikipediaText" to { "Old Bridge (Wikipedia)" },
            "getWikipediaImagesCount" to { 2 },
            "getWikipediaImageHeight" to { 40 },
            "getWikipediaImage" to { args ->
                // The engine writes the image's size into the holder it is given.
                (args[2] as GEMLocationDetailsView.TImageSize).apply { width = 4; height = 2 }
                ByteArray(4 * 2 * 4) { -1 }
            },
            "getWikipediaImageDescription" to { args -> "Photo ${args[1] as Int + 1}" }))

        EnginePlayer.call(GEMLocationDetailsView, "open", 41L)
        EnginePlayer.call(GEMLocationDetailsView, "didLoadWikiInfo", 41L)
        EnginePlayer.call(GEMLocationDetailsView, "didLoadWikiImage", 41L, 0)
        EnginePlayer.call(GEMLocationDetailsView, "didLoadWikiImage", 41L, 1)
        EnginePlayer.call(GEMLocationDetailsView, "didLoadLastWikiImage", 41L)
        EnginePlayer.call(GEMLocationDetailsView, "didLoadWikiImageDescription", 41L, 1)

        val panel = GEMLocationDetailsView.locationDetailsFragmentsMap[41L]!!.requireView()
        assertTrue("Old Bridge (Wikipedia)" in EnginePlayer.shownTexts(panel))
        val thumbnails = panel.findViewById<RecyclerView>(R.id.wiki_image_list)
        assertEquals(2, thumbnails.adapter!!.itemCount)
        // The bottom panel has no size on this host: the strip is laid out at a phone's width.
        thumbnails.measure(exactly(1080), exactly(200))
        thumbnails.layout(0, 0, 1080, 200)
        val second = thumbnails.findViewHolderForAdapterPosition(1)!!.itemView
        assertNotNull(second.findViewById<ImageView>(R.id.wiki_image).drawable)

        second.performClick()
        val images = EnginePlayer.openStarted(ImageListActivity::class.java)
        val list = images.findViewById<RecyclerView>(R.id.image_list)
        list.scrollToPosition(1)
        list.measure(exactly(1080), exactly(1920))
        list.layout(0, 0, 1080, 1920)
        assertEquals(2, list.adapter!!.itemCount)
        val page = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("Photo 2", page.findViewById<TextView>(R.id.description_text).text.toString())

        images.findViewById<ImageView>(R.id.exit_button).performClick()
        assertTrue(images.isFinishing)
    }

    private fun exactly(size: Int) = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
}
