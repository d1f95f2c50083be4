package com.lorvonex.androidsphere

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.map.MapActivity
import com.lorvonex.sdk.Answers
import com.lorvonex.sdk.EngineScript
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf

/**
 * Plays the engine's part for the example and the tests: starts the app to the map as StartTest does, then
 * makes the calls the engine makes on a screen's GEM*View object (its private open/refresh/close, by name,
 * with a viewId) and starts the Activity that the object asked Android for.
 */
object EnginePlayer {
    lateinit var map: MapActivity
    lateinit var mapController: ActivityController<MapActivity>

    /** The controller of the Activity that openStarted last opened (e.g. to destroy it after it finished). */
    lateinit var opened: ActivityController<out Activity>

    fun startToMap(): MapActivity {
        mapController = Robolectric.buildActivity(MapActivity::class.java).setup()
        map = mapController.get()
        awaitEngine()
        assertTrue(GEMSdk.isInitialized())
        return map
    }

    /** The engine starts on its own thread and reports back on the main thread, which hands engine calls its thread. */
    fun awaitEngine() {
        val deadline = System.currentTimeMillis() + 20_000
        while (GEMSdk.getHandler() == null && System.currentTimeMillis() < deadline) {
            idle()
            Thread.sleep(20)
        }
        idle()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Waits until the SDK thread has run what was posted to it (a call posted after them returns), then idles. */
    fun sdkIdle() {
        GEMSdkCall.execute { }
        idle()
    }

    /** Lets what the screen posted to the engine's thread run, then what that posted back to the main thread. */
    fun settle() {
        idle()
        sdkIdle()
    }

    /** The engine's call: the object's method of that name, whatever its visibility, with these arguments. */
    fun call(target: Any, method: String, vararg args: Any) {
        val m = target.javaClass.declaredMethods.first { it.name == method && it.parameterCount == args.size }
        m.isAccessible = true
        m.invoke(target, *args)
        idle()
    }

    /** The Activity that the screen's object started from the top activity, created, started and shown. */
    fun <T : Activity> openStarted(type: Class<T>): T {
        val top = GEMApplication.topActivity ?: map
        val intent = shadowOf(top).nextStartedActivity
        assertNotNull("nothing was started", intent)
        assertTrue("started ${intent.component?.className}", intent.component?.className == type.name)
        // Robolectric starts an Activity that the manifest does not declare; a phone does not.
        assertNotNull("${type.name} is not in the manifest", top.packageManager.resolveActivity(intent, 0))
        val controller = Robolectric.buildActivity(type, intent).setup()
        opened = controller
        idle()
        return controller.get()
    }

    /** Lays a list out on a tall screen, so that all its rows are bound. */
    fun layOut(view: View) {
        val exactly = View.MeasureSpec.EXACTLY
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, exactly), View.MeasureSpec.makeMeasureSpec(4000, exactly))
        view.layout(0, 0, 1080, 4000)
    }

    /**
     * The engine gives the pager view [view] (its natives answering [answers], object [id]) one page per list of
     * [pages] and refreshes it: the screen's [pager], turned to the last page, shows that page's items.
     */
    fun showsAddedPage(view: Any, answers: Answers, id: Long, pager: ViewPager2, pages: List<List<String>>) {
        EngineScript.play(view.javaClass, answers +
            mapOf("getPagesCount" to { _ -> pages.size }, "getItemText" to { a -> pages[a[1] as Int][a[2] as Int] }))
        call(view, "refreshItemsInAllPages", id)
        pager.setCurrentItem(pages.size - 1, false)
        layOut(pager)
        idle()
        assertTrue(shownTexts(pager).toString(), shownTexts(pager).containsAll(pages.last()))
    }

    /** The texts a screen shows, one per line, as the example prints them. */
    fun shownTexts(root: View): List<String> {
        val out = mutableListOf<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }
}
