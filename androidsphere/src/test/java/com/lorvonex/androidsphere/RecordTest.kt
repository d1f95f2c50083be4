/*
 * Walks several record-and-review screens in one process, each opened the same way. Answers are
 * played for the engine view's class, and the view's open call starts an activity or a fragment.
 * The test then lays out the screen, reads the shown texts, taps rows and checks the exact calls
 * recorded for that view. The open helper and the find walker serve every screen. The chart
 * answers are played once up front because driverBehaviorOnMap opens its view without the helper.
 */
package com.lorvonex.androidsphere

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.BarChart
import com.lorvonex.androidsphere.chart.GEMChartView
import com.lorvonex.androidsphere.driverbehavior.DriverBehaviorActivity
import com.lorvonex.androidsphere.list.ListView
import com.lorvonex.androidsphere.screenshots.GEMScreenshotsView
import com.lorvonex.androidsphere.screenshots.ScreenshotsActivity
import com.lorvonex.androidsphere.videos.GEMVideoLogsView
import com.lorvonex.androidsphere.videos.VideoLogsActivity
import com.lorvonex.androidsphere.videos.VideoPlaybackActivity
import com.lorvonex.sdk.Answers
import com.lorvonex.sdk.EngineScript
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Record and review: recordings (and their playback), screenshots and the driving score. */
@RunWith(RobolectricTestRunner::class)
class RecordTest {

    /**
     * Answers are played before the open call so they are in place when the screen starts; returns
     * the started activity of the given type.
     */
    private fun <T : Activity> open(view: Any, type: Class<T>, answers: Answers, vararg open: Any): T {
        EngineScript.play(view.javaClass, answers)
        EnginePlayer.call(view, "open", *open)
        val screen = EnginePlayer.openStarted(type)
        // Layout and engine idling alternate three times, so views filled in after one pass get
        // measured and shown by the next.
        repeat(3) {
            EnginePlayer.layOut(screen.window.decorView)
            EnginePlayer.sdkIdle()
        }
        // Prints the screen's texts to the test output to help read a failure; nothing is asserted
        // here.
        println("${type.simpleName}: " + EnginePlayer.shownTexts(screen.window.decorView))
        return screen
    }

    /**
     * Depth-first walk in tree order, root included; it returns an empty list when no view
     * matches, and the callers' [0] then throws.
     */
    private fun <T : View> find(root: View, type: Class<T>): List<T> {
        val out = mutableListOf<T>()
        fun walk(v: View) {
            if (type.isInstance(v)) out.add(type.cast(v))
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    /** The app starts once a process: one test walks through the screens, each opened by the engine in turn. */
    @Test
    fun recordAndReviewScreensShowTheEnginesDataAndCarryTheActions() {
        EnginePlayer.startToMap()
        // These chart answers serve driverBehaviorOnMap, which calls open directly; driverBehavior
        // plays them again through the helper.
        EngineScript.play(GEMChartView::class.java, EngineScript.CHART)
        driverBehaviorOnMap(); videoLogs(); screenshots(); driverBehavior()
    }

    /** A new-format recording goes to the engine; an old-format one plays here from its file. */
    fun videoLogs() {
        val screen = open(GEMVideoLogsView, VideoLogsActivity::class.java, EngineScript.VIDEO_LOGS, 51L)
        val texts = EnginePlayer.shownTexts(screen.window.decorView)
        assertTrue(texts.containsAll(listOf("Trip 1", "Trip 2")))
        val list = find(screen.window.decorView, RecyclerView::class.java)[0]
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.preview_image).performClick()
        EnginePlayer.sdkIdle()
        // Exactly one call, with view id 51 and row 0, must have been recorded.
        assertEquals(listOf("(51, 0)"), EngineScript.callsOf("GEMVideoLogsView", "didTapItem"))

        // The second row takes the other path: instead of an engine call, the playback activity
        // starts with the recording's file path.
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.preview_image).performClick()
        val player = EnginePlayer.openStarted(VideoPlaybackActivity::class.java)
        assertEquals("/sdcard/recordings/trip2.mp4", player.intent.getStringExtra("VIDEO_PATH"))
        println("VideoPlaybackActivity: " + EnginePlayer.shownTexts(player.window.decorView))
    }

    /** A screenshot's delete goes to the engine as the delete action on that item. */
    fun screenshots() {
        val screen = open(GEMScreenshotsView, ScreenshotsActivity::class.java, EngineScript.SCREENSHOTS, 52L)
        val texts = EnginePlayer.shownTexts(screen.window.decorView)
        assertTrue(texts.containsAll(listOf("Screenshots", "Shot 1", "Shot 2")))
        val list = find(screen.window.decorView, RecyclerView::class.java)[0]
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.delete_icon).performClick()
        EnginePlayer.sdkIdle()
        // The recorded arguments are the view id, row 1 and the delete action's ordinal, so
        // reordering that enum changes the expected text.
        assertEquals(listOf("(52, 1, ${ListView.TActionType.EATDelete.ordinal})"), EngineScript.callsOf("GEMScreenshotsView", "didChooseAction"))
    }

    /** The full-screen driving score shows the engine's measures in its fragment; clear goes to the engine. */
    fun driverBehavior() {
        // The two true flags, unlike the false pair in driverBehaviorOnMap, make the open start
        // the full-screen activity.
        val screen = open(GEMChartView, DriverBehaviorActivity::class.java, EngineScript.CHART, 55L, true, true)
        assertTrue(EnginePlayer.shownTexts(screen.window.decorView).containsAll(listOf("Driving score", "75")))
        val bars = find(screen.window.decorView, BarChart::class.java)[0]
        // The axis formatter maps index 1 to "Braking" and an index without a label, here 2, to an
        // empty string.
        assertEquals("Braking", bars.xAxis.valueFormatter.getFormattedValue(1f, bars.xAxis))
        assertEquals("", bars.xAxis.valueFormatter.getFormattedValue(2f, bars.xAxis))
        screen.findViewById<View>(R.id.clear_button).performClick()
        EnginePlayer.sdkIdle()
        assertEquals(listOf("(55)"), EngineScript.callsOf("GEMChartView", "didTapClearButton"))
    }

    /** On the map the driving score opens as a fragment over it; the engine's close takes it away. */
    fun driverBehaviorOnMap() {
        EnginePlayer.call(GEMChartView, "open", 56L, false, false)
        val fragment = EnginePlayer.map.supportFragmentManager.findFragmentByTag("DriverBehaviorFragment")!!
        EnginePlayer.layOut(fragment.requireView())
        EnginePlayer.sdkIdle()
        assertTrue(EnginePlayer.shownTexts(fragment.requireView()).contains("75"))
        // The close is called straight on the view object; after idling, the fragment is gone and
        // exactly one didCloseView for id 56 is recorded.
        GEMChartView.close(56L)
        EnginePlayer.sdkIdle()
        assertTrue(EnginePlayer.map.supportFragmentManager.findFragmentByTag("DriverBehaviorFragment") == null)
        assertEquals(listOf("(56)"), EngineScript.callsOf("GEMChartView", "didCloseView"))
    }
}
