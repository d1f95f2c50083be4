package com.lorvonex.androidsphere

import android.view.View
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.map.MapActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The app starts as Android starts it: the manifest's Application, then the launcher MapActivity, which starts
 * the engine; once the engine reports it is up, the map surface shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun startsTheEngineAndShowsTheMap() {
        assertTrue(RuntimeEnvironment.getApplication() is GEMApplication)

        val activity = Robolectric.buildActivity(MapActivity::class.java).setup().get()

        EnginePlayer.awaitEngine()

        assertTrue(GEMSdk.isInitialized())
        assertEquals(View.VISIBLE, activity.mapSurfaceView.visibility)
        assertTrue(GEMSdk.getHandler() != null)
        assertEquals(activity, GEMApplication.baseMapActivity)

        // What the first screen holds: the map surface and the panels over it that show.
        val content = activity.contentMainBinding.constraintLayoutContainer
        val shown = (0 until content.childCount).map { content.getChildAt(it) }
            .filter { it.visibility == View.VISIBLE && it.id != View.NO_ID }
            .joinToString { content.resources.getResourceEntryName(it.id) }
        println("First screen (${activity.javaClass.simpleName}): $shown")
    }
}
