package com.lorvonex.androidsphere

import androidx.recyclerview.widget.RecyclerView
import com.lorvonex.androidsphere.map.GEMNavInfoView
import com.lorvonex.androidsphere.native_.Native
import com.lorvonex.sdk.Answers
import com.lorvonex.sdk.EngineScript
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import java.time.Duration

/**
 * Navigating on the map: the engine opens the navigation info; the turn shows over the map, the navigation menu
 * opens in its bottom sheet, and its items and exit button go back to the engine. In the night theme, traffic ahead and a
 * safety camera show in the top panel, and while tracking the camera shows in its own panel.
 */
@RunWith(RobolectricTestRunner::class)
class NavigationTest {

    @Test
    fun navigationShowsTheTurnTrafficAndAlarmsAndTheMenuSendsTheUsersChoice() {
        val map = EnginePlayer.startToMap()
        EngineScript.play(GEMNavInfoView::class.java, EngineScript.navigation)
        EnginePlayer.call(GEMNavInfoView, "open", 61L, GEMNavInfoView.TNavInfoType.ENavigationInstruction.ordinal, "",
            false, true, false, false, false, true, false, 0f)
        EnginePlayer.call(GEMNavInfoView, "refresh", 61L)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        val shown = EnginePlayer.shownTexts(map.window.decorView)
        assertTrue(shown.toString(), shown.containsAll(listOf("Turn right onto Main Street", "Search along route", "Report")))
        assertEquals("NavInfoMenuFragment", map.currentFragment)

        val sheet = map.contentMainBinding.navigationMenuBottomSheet.root
        sheet.findViewById<RecyclerView>(R.id.navigation_menu).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        sheet.findViewById<android.view.View>(R.id.exit_button).performClick()
        EnginePlayer.settle()
        assertEquals(listOf("(61, 1)"), EngineScript.callsOf("GEMNavInfoView", "didTapMenuItem"))
        assertEquals(listOf("(61)"), EngineScript.callsOf("GEMNavInfoView", "didTapExitButton"))

        // The phone turns to its night theme while navigating, then the engine tells of traffic ahead and a safety camera.
        EngineScript.play(Native::class.java, mapOf("isInNightMode" to { true }))
        EnginePlayer.call(Native, "enterNightMode")
        EngineScript.play(GEMNavInfoView::class.java, EngineScript.navigation + alarms)
        EnginePlayer.call(GEMNavInfoView, "refresh", 61L)
        assertEquals(listOf("300", "m", "Turn right onto Main Street", "Queue ahead", "2", "km", "5", "min", "400", "m"),
            EnginePlayer.shownTexts(map.contentMainBinding.navigationTopPanel.root))
        // Tracking, the camera shows in the tracking alarm panel.
        EnginePlayer.call(GEMNavInfoView, "open", 66L, GEMNavInfoView.TNavInfoType.ETracking.ordinal, "",
            false, true, false, false, false, true, false, 0f)
        assertEquals(listOf("400", "m"), EnginePlayer.shownTexts(map.contentMainBinding.trackingAlarmPanel.root))
    }

    /** A queue 2 km ahead that costs 5 min, and a safety camera 400 m ahead (images: blank bitmaps of the asked size). */
    private val alarms: Answers = mapOf(
        "getTrafficImage" to { a -> ByteArray(a[1] as Int * a[2] as Int * 4) },
        "getTrafficEventDescription" to { "Queue ahead" },
        "getDistanceToTraffic" to { "2" },
        "getDistanceToTrafficUnit" to { "km" },
        "getTrafficDelayTime" to { "5" },
        "getTrafficDelayTimeUnit" to { "min" },
        "getSafetyCameraAlarmImage" to { a ->
            (a[2] as GEMNavInfoView.TImageWidth).width = a[1] as Int
            ByteArray(a[1] as Int * a[1] as Int * 4)
        },
        "getDistanceToSafetyCameraAlarm" to { "400" },
        "getDistanceToSafetyCameraAlarmUnit" to { "m" },
    )
}
