/*
 * Plays the scripted gpxTracks answers to GEMGpxTracksView and opens it as view 56. The test
 * checks that the listed tracks show and that the progress bar is invisible once loading is over.
 * A tap on adapter position 1 must be recorded as exactly one didTapItem call carrying viewId 56
 * and index 1.
 */
package com.lorvonex.androidsphere

import androidx.recyclerview.widget.RecyclerView
import com.lorvonex.androidsphere.gpx.GEMGpxTracksView
import com.lorvonex.androidsphere.gpx.GpxTracksActivity
import com.lorvonex.sdk.EngineScript
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** GPX tracks: the engine's tracks show; a tapped one goes back to the engine. */
@RunWith(RobolectricTestRunner::class)
class GpxTracksTest {

    @Test
    fun gpxTracksListTheEnginesTracksAndSendTheTappedOne() {
        EnginePlayer.startToMap()
        EngineScript.play(GEMGpxTracksView::class.java, EngineScript.gpxTracks)
        EnginePlayer.call(GEMGpxTracksView, "open", 56L)
        val tracks = EnginePlayer.openStarted(GpxTracksActivity::class.java)
        // settle idles the main looper, waits for the SDK thread to run what was posted to it, and
        // idles again. This way the loading sent to the engine's thread, and its answer posted
        // back, are done before reading.
        EnginePlayer.settle()
        // Measuring the root at 1080x4000 binds every row before shownTexts walks the views.
        EnginePlayer.layOut(tracks.window.decorView)
        val shown = EnginePlayer.shownTexts(tracks.window.decorView)
        assertTrue(shown.toString(), shown.containsAll(listOf("Morning run", "5 km", "Alps tour")))
        assertEquals(android.view.View.INVISIBLE, tracks.findViewById<android.view.View>(R.id.progress_bar).visibility)

        tracks.findViewById<RecyclerView>(R.id.gpx_tracks_list).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        EnginePlayer.settle()
        // A one-element list shows the tap was sent exactly once.
        assertEquals(listOf("(56, 1)"), EngineScript.callsOf("GEMGpxTracksView", "didTapItem"))
    }
}
