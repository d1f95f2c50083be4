/*
 * Walks through the content screens the engine opens: maps, its pager and update, voices, map
 * styles and their pagers, then the download service. For each screen the test scripts the engine
 * view class's answers, makes the engine's open call, lays the started activity out, reads the
 * lists and texts it shows, taps a row or button and reads the call the app sends back. The pager
 * screens share the tab answers set once for PagerView, and in them the first list found is the
 * pager's own, so the page's rows sit in the second list.
 */
package com.lorvonex.androidsphere

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvonex.androidsphere.map.GEMMapStylesPagerView
import com.lorvonex.androidsphere.map.GEMMapStylesView
import com.lorvonex.androidsphere.map.MapStylesActivity
import com.lorvonex.androidsphere.map.MapStylesPagerActivity
import com.lorvonex.androidsphere.maps.GEMMapsPagerView
import com.lorvonex.androidsphere.maps.GEMMapsView
import com.lorvonex.androidsphere.maps.GEMUpdateMapsView
import com.lorvonex.androidsphere.maps.MapsActivity
import com.lorvonex.androidsphere.maps.MapsPagerActivity
import com.lorvonex.androidsphere.maps.UpdateMapsActivity
import com.lorvonex.androidsphere.pager.PagerView
import com.lorvonex.androidsphere.voices.GEMVoicesPagerView
import com.lorvonex.androidsphere.voices.GEMVoicesView
import com.lorvonex.androidsphere.voices.VoicesActivity
import com.lorvonex.androidsphere.voices.VoicesPagerActivity
import com.lorvonex.sdk.Answers
import com.lorvonex.sdk.EngineScript
import com.lorvonex.androidsphere.maps.DownloadService
import com.lorvonex.androidsphere.native_.Native
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Content screens: the engine's lists of maps, voices and map styles shown, and the user's tap carried back. */
@RunWith(RobolectricTestRunner::class)
class ContentTest {

    /**
     * Scripts the view class before the open call, so the answers are in place when the screen
     * asks for them; the varargs pass straight to open, the view id first and then any extra value
     * such as a map style's float.
     */
    private fun <T : Activity> open(view: Any, type: Class<T>, answers: Answers, vararg open: Any): T {
        EngineScript.play(view.javaClass, answers)
        EnginePlayer.call(view, "open", *open)
        return EnginePlayer.openStarted(type)
    }

    /** The screen's lists (a pager's own list first), laid out, and what the screen shows. */
    private fun shown(screen: Activity): Pair<List<RecyclerView>, List<String>> {
        val lists = mutableListOf<RecyclerView>()
        // Depth first, parent before children, so an outer list comes ahead of the lists inside
        // it.
        fun walk(v: View) {
            if (v is RecyclerView) lists.add(v)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        // Layout and idling alternate three times, so views made during one pass are measured and
        // bound in a later one.
        repeat(3) {
            EnginePlayer.layOut(screen.window.decorView)
            EnginePlayer.sdkIdle()
        }
        walk(screen.window.decorView)
        val texts = EnginePlayer.shownTexts(screen.window.decorView)
        println("${screen.javaClass.simpleName}: $texts")
        return lists to texts
    }

    /**
     * Needs the row already laid out; a missing holder fails on the null assertion.
     */
    private fun tap(list: RecyclerView, position: Int) {
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        EnginePlayer.idle()
    }

    @Test
    /** The app starts once a process: one test walks through the screens, each opened by the engine in turn. */
    fun contentScreensShowTheEnginesListsAndCarryTheTaps() {
        EnginePlayer.startToMap()
        // The tab answers for every pager screen below are set once here.
        EngineScript.play(PagerView::class.java, EngineScript.PAGER_TABS)
        maps(); mapsPager(); mapsPagerTurnedToTheLastTabFirst(); updateMaps(); voices(); voicesPager(); mapStyles(); mapStylesPager(); downloadService()
    }

    fun maps() {
        val maps = open(GEMMapsView, MapsActivity::class.java, EngineScript.MAPS, 31L)
        val (lists, texts) = shown(maps)
        assertTrue(texts.containsAll(listOf("Austria", "Belgium", "Update all")))
        // Adapter position 2 comes back as chapter 0, item 1, so one row precedes the chapter's
        // items.
        tap(lists[0], 2)
        EnginePlayer.sdkIdle()
        assertEquals(listOf("(31, 0, 1)"), EngineScript.callsOf("GEMMapsView", "didTapChapterItem"))
    }

    fun mapsPager() {
        val screen = open(GEMMapsPagerView, MapsPagerActivity::class.java, EngineScript.MAPS_PAGER, 32L)
        EnginePlayer.call(GEMMapsPagerView, "refreshItemsInAllPages", 32L) // the engine fills the pages once they are made
        val (lists, texts) = shown(screen)
        assertTrue(texts.containsAll(listOf("Austria", "Belgium")))
        // the list is as wide as its page, so each row's name and size have room
        fun named(v: View): List<TextView> = if (v is ViewGroup) (0 until v.childCount).flatMap { named(v.getChildAt(it)) }
            else listOfNotNull((v as? TextView)?.takeIf { it.text.isNotBlank() })
        // Collects every non-blank text view in the page's list; a zero width would mean a row had
        // no room.
        val rowTexts = named(lists[1])
        assertTrue(rowTexts.isNotEmpty() && rowTexts.all { it.width > 0 })
        tap(lists[1], 1)
        EnginePlayer.sdkIdle()
        // Position 1 comes back as three zeros after the view id.
        assertEquals(listOf("(32, 0, 0, 0)"), EngineScript.callsOf("GEMMapsPagerView", "didTapChapterItem"))
    }

    /** The user turns to the last tab before the middle one is made; the engine's refresh of that tab shows on it. */
    fun mapsPagerTurnedToTheLastTabFirst() {
        // The lambda reads this variable at each call, so reassigning it changes what the engine
        // answers for page 2.
        var last = listOf("Czechia", "Denmark")
        // Three pages; a[1] picks the page and a[3] the item, so pages 0 and 1 share Austria and
        // Belgium while page 2 reads the variable above.
        val screen = open(GEMMapsPagerView, MapsPagerActivity::class.java, EngineScript.MAPS_PAGER + mapOf("getPagesCount" to { _ -> 3 },
            "getChapterItemText" to { a -> (if (a[1] == 2) last else listOf("Austria", "Belgium"))[a[3] as Int] }), 38L)
        EnginePlayer.call(GEMMapsPagerView, "refreshItemsInAllPages", 38L)
        // Jumps straight to page 2 without smooth scrolling, passing over page 1.
        screen.binding.mapsPager.setCurrentItem(2, false)
        assertTrue(shown(screen).second.containsAll(last))
        last = listOf("Estonia", "Finland")
        // Refreshes only page 2, which must pick up the new names.
        EnginePlayer.call(GEMMapsPagerView, "refreshItems", 38L, 2)
        assertTrue(shown(screen).second.containsAll(last))
    }

    fun updateMaps() {
        val screen = open(GEMUpdateMapsView, UpdateMapsActivity::class.java, EngineScript.UPDATE_MAPS, 33L)
        val (_, texts) = shown(screen)
        assertTrue(texts.containsAll(listOf("Update maps", "Austria", "Belgium")))
        // Cancel goes back as the header button with index 0.
        screen.findViewById<View>(R.id.cancel_update_button).performClick()
        EnginePlayer.sdkIdle()
        assertEquals(listOf("(33, 0)"), EngineScript.callsOf("GEMUpdateMapsView", "didTapHeaderButton"))
    }

    fun voices() {
        val screen = open(GEMVoicesView, VoicesActivity::class.java, EngineScript.VOICES, 34L)
        val (lists, texts) = shown(screen)
        assertTrue(texts.containsAll(listOf("Voices", "English", "German")))
        // Here position 1 is item 1: this list has no row ahead of its items.
        tap(lists[0], 1)
        EnginePlayer.sdkIdle()
        assertEquals(listOf("(34, 1)"), EngineScript.callsOf("GEMVoicesView", "didTapItem"))
    }

    fun voicesPager() {
        val screen = open(GEMVoicesPagerView, VoicesPagerActivity::class.java, EngineScript.VOICES_PAGER, 35L)
        val (lists, texts) = shown(screen)
        assertTrue(texts.containsAll(listOf("Voices 1", "English", "German")))
        assertEquals(screen.window.decorView.width, lists[1].width) // the list fills the page
        tap(lists[1], 1)
        EnginePlayer.sdkIdle()
        assertEquals(listOf("(35, 0, 1)"), EngineScript.callsOf("GEMVoicesPagerView", "didTapItem"))

        // A page that the engine adds later shows its voices.
        EnginePlayer.showsAddedPage(GEMVoicesPagerView, EngineScript.VOICES_PAGER, 35L, screen.findViewById(R.id.voices_pager),
            listOf(listOf("English", "German"), listOf("English", "German"), listOf("French", "Italian")))
    }

    fun mapStyles() {
        // The float after the view id goes to open with it.
        val screen = open(GEMMapStylesView, MapStylesActivity::class.java, EngineScript.MAP_STYLES, 36L, 100f)
        val (lists, texts) = shown(screen)
        assertTrue(texts.containsAll(listOf("Map styles", "Basic", "Terrain")))
        tap(lists[0], 1)
        EnginePlayer.sdkIdle()
        assertEquals(listOf("(36, 1)"), EngineScript.callsOf("GEMMapStylesView", "didTapItem"))
    }

    fun mapStylesPager() {
        val screen = open(GEMMapStylesPagerView, MapStylesPagerActivity::class.java, EngineScript.MAP_STYLES_PAGER, 37L, 100f)
        val (lists, texts) = shown(screen)
        assertTrue(texts.containsAll(listOf("Map styles 1", "Basic", "Terrain")))
        assertEquals(screen.window.decorView.width, lists[1].width) // the list fills the page
        tap(lists[1], 1)
        EnginePlayer.sdkIdle()
        assertEquals(listOf("(37, 0, 1)"), EngineScript.callsOf("GEMMapStylesPagerView", "didTapItem"))

        // A page that the engine adds later shows its styles (its tabs are counted through the voices pager view).
        EnginePlayer.showsAddedPage(GEMMapStylesPagerView, EngineScript.MAP_STYLES_PAGER, 37L, screen.findViewById(R.id.map_styles_pager),
            listOf(listOf("Basic", "Terrain"), listOf("Basic", "Terrain"), listOf("Night", "Satellite")))
    }

    /** The engine starts the download service while the app is in front: it runs in the foreground; stop ends it. */
    fun downloadService() {
        // The engine's call starts the service through the application, so the started intent is
        // read from the application's shadow.
        EnginePlayer.call(Native, "startDownloadService")
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        assertEquals(DownloadService::class.java.name, intent.component?.className)
        // The test builds and creates the service itself from that intent; creation sets the
        // started flag and posts a foreground notification.
        val service = Robolectric.buildService(DownloadService::class.java, intent).create().get()
        assertTrue(DownloadService.isServiceStarted)
        assertNotNull(shadowOf(service).lastForegroundNotification)
        // Stopping shows as a stop request for the same service class.
        EnginePlayer.call(Native, "stopDownloadService")
        assertEquals(DownloadService::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStoppedService.component?.className)
    }
}
