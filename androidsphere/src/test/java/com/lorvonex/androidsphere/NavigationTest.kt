package com.lorvonex.androidsphere

import androidx.recyclerview.widget.RecyclerView
import com.lorvonex.androidsphere.map.GEMNavInfoView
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
 * opens in its bottom sheet, and its items and exit button go back to the engine.
 */
@RunWith(RobolectricTestRunner::class)
class NavigationTest {

    @Test
    fun navigationShowsTheTurnAndTheMenuSendsTheUsersChoice() {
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
    }
}
