/*
 * Drives one map session through three panels the engine pushes, one after another. For each panel
 * the engine's answers are loaded with EngineScript.play, and the panel is opened by
 * EnginePlayer.call with an id. The test then reads the shown texts, taps a button and checks both
 * the screen and the call recorded for that id. The ids 63, 64 and 67 tie each open to the
 * callback that must carry the same number back, written as "(63)". The camera and traffic panels
 * are found as fragments by tag, while the route profile is a panel inside the map's content
 * binding.
 */
package com.lorvonex.androidsphere

import android.view.View
import com.lorvonex.androidsphere.overlays.GEMSafetyCameraView
import com.lorvonex.androidsphere.overlays.GEMTrafficEventView
import com.lorvonex.androidsphere.route.GEMRouteProfileView
import com.lorvonex.sdk.EngineScript
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The panels the engine pushes over the map: a safety camera (its exit closes it and tells the engine), a traffic
 * event (its delete button goes to the engine) and the route profile (its exit closes it and tells the engine).
 */
@RunWith(RobolectricTestRunner::class)
class MapPanelsTest {

    @Test
    fun safetyCameraAndTrafficEventPanelsShowAndAnswer() {
        // startToMap gives the map activity that every later lookup goes through, and both scripts
        // are played before the opens that read them.
        val map = EnginePlayer.startToMap()
        EngineScript.play(GEMSafetyCameraView::class.java, EngineScript.safetyCamera)
        EngineScript.play(GEMTrafficEventView::class.java, EngineScript.trafficEvent)

        EnginePlayer.call(GEMSafetyCameraView, "open", 63L)
        // The !! makes a panel that never opened fail here, as a null fragment, instead of at a
        // text check.
        val camera = map.supportFragmentManager.findFragmentByTag("SafetyCameraFragment")!!.requireView()
        // Passing the shown texts as the message prints the whole list when an expected text is
        // missing.
        assertTrue(EnginePlayer.shownTexts(camera).toString(), EnginePlayer.shownTexts(camera).containsAll(listOf("Fixed camera", "50")))
        camera.findViewById<View>(R.id.exit_button).performClick()
        EnginePlayer.settle()
        // A null lookup by the same tag shows the exit removed the fragment instead of only hiding
        // it.
        assertEquals(null, map.supportFragmentManager.findFragmentByTag("SafetyCameraFragment"))
        assertEquals(listOf("(63)"), EngineScript.callsOf("GEMSafetyCameraView", "didCloseView"))

        EnginePlayer.call(GEMTrafficEventView, "open", 64L)
        val event = map.supportFragmentManager.findFragmentByTag("TrafficEventFragment")!!.requireView()
        assertTrue(EnginePlayer.shownTexts(event).toString(), EnginePlayer.shownTexts(event).contains("Roadworks"))
        event.findViewById<View>(R.id.delete_button).performClick()
        EnginePlayer.settle()
        // Only the engine call is checked for the traffic event, not whether its fragment stays.
        assertEquals(listOf("(64)"), EngineScript.callsOf("GEMTrafficEventView", "didTapDeleteButton"))

        EngineScript.play(GEMRouteProfileView::class.java, EngineScript.routeProfile)
        EnginePlayer.call(GEMRouteProfileView, "open", 67L)
        val profile = map.contentMainBinding.routeProfilePanel.root
        // isShown needs the panel and all its parents visible, so it checks more than the panel's
        // own visibility.
        assertTrue(profile.isShown)
        assertTrue(EnginePlayer.shownTexts(profile).contains("Elevation profile"))
        profile.findViewById<View>(R.id.exit_button).performClick()
        EnginePlayer.settle()
        // GONE, not a missing fragment: this panel stays in the layout and is only hidden.
        assertEquals(View.GONE, profile.visibility)
        assertEquals(listOf("(67)"), EngineScript.callsOf("GEMRouteProfileView", "didCloseView"))
    }
}
