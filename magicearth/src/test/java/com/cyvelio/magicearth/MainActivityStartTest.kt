package com.cyvelio.magicearth

import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Starts the phone app as Android does (its Application, then MainActivity) and calls it as Dart would. */
@RunWith(RobolectricTestRunner::class)
class MainActivityStartTest {
    @Test
    fun startsAtHomeRouteAndAnswersOnItsChannels() {
        assertTrue(RuntimeEnvironment.getApplication() is MagicEarthApplication)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        val content = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        assertEquals("Flutter route /home_page", (content.getChildAt(0) as TextView).text.toString())

        val dart = DartSide(activity.flutterEngine!!)
        assertEquals(35, (dart.call("app.channel.device", "getDeviceGrade") as Map<*, *>)["apiLevel"])
        assertEquals("error:bad_args", dart.call("app.channel.device", "writeExitReasons"))
        assertEquals("notImplemented", dart.call("app.channel.lifecycle", "unknown"))
        assertEquals(false, dart.call(Config.FLUTTER_CHANNEL_NAME, "isCarGpsSourceActive"))
    }
}
