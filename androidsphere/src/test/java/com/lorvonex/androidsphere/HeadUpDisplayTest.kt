/*
 * Opens the head-up display through GEMNavInfoView's open, with the EHeadUpDisplay info type, for
 * view 62. For HUD types 1 to 4 the test sets the scripted type, calls refreshHeadUpDisplayType
 * and records the resource names of the root layout's children. Four distinct name strings show
 * that each type puts a different layout in place, and every layout must show the distance "1.2".
 * Finally a down/up touch pair on the root must finish the activity.
 */
package com.lorvonex.androidsphere

import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewGroup
import com.lorvonex.androidsphere.map.GEMNavInfoView
import com.lorvonex.androidsphere.map.HeadUpDisplayActivity
import com.lorvonex.sdk.EngineScript
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The head-up display: the engine's HUD type picks one of the four layouts, each shows the distance to the turn; a tap closes it. */
@RunWith(RobolectricTestRunner::class)
class HeadUpDisplayTest {

    @Test
    fun eachHudTypeShowsItsLayoutAndATapClosesIt() {
        EnginePlayer.startToMap()
        // The scripted type starts at EType1 before open; in the loop it is kept in step with the
        // type passed to each refresh.
        EngineScript.hudType = GEMNavInfoView.THUDType.EType1.ordinal
        EngineScript.play(GEMNavInfoView::class.java, EngineScript.headUpDisplay)
        EnginePlayer.call(GEMNavInfoView, "open", 62L, GEMNavInfoView.TNavInfoType.EHeadUpDisplay.ordinal, "",
            false, true, false, false, false, true, false, 0f)
        val hud = EnginePlayer.openStarted(HeadUpDisplayActivity::class.java)

        val layouts = mutableSetOf<String>()
        for (type in 1..4) {
            EngineScript.hudType = type
            EnginePlayer.call(GEMNavInfoView, "refreshHeadUpDisplayType", 62L, type)
            // The layout is looked up again on every pass, since a refresh can replace the content
            // frame's first child.
            val root = hud.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
            // Joining the children's id entry names gives one string per layout; the set drops
            // repeats, so its size counts the distinct layouts.
            layouts.add((0 until root.childCount).joinToString { hud.resources.getResourceEntryName(root.getChildAt(it).id) })
            assertTrue("type $type: " + EnginePlayer.shownTexts(root), EnginePlayer.shownTexts(root).contains("1.2"))
        }
        assertEquals(4, layouts.size)

        val root = hud.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        val now = SystemClock.uptimeMillis()
        // A down and an up at the same point (5, 5) with the same timestamps make a single tap.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5f, 5f, 0))
        assertTrue(hud.isFinishing)
    }
}
