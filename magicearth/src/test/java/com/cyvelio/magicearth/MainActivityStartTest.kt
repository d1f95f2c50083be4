package com.cyvelio.magicearth

import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Starts the phone app as Android does (its Application, then MainActivity) and calls it as Dart would. */
@RunWith(RobolectricTestRunner::class)
class MainActivityStartTest {
    @Test
    fun startsAtHomeRouteAndAnswersOnItsChannels() {
        assertTrue(RuntimeEnvironment.getApplication() is MagicEarthApplication)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        val content = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        assertEquals("Flutter route /home_page", (content.getChildAt(0) as TextView).text.toString())

        val dart = activity.flutterEngine!!.dartExecutor.dartSide
        val answers = mutableMapOf<String, Any?>()
        fun call(channel: String, method: String, args: Any? = null) =
            MethodChannel(dart, channel).invokeMethod(method, args, object : MethodChannel.Result {
                override fun success(result: Any?) { answers[method] = result }
                override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { answers[method] = errorCode }
                override fun notImplemented() { answers[method] = "notImplemented" }
            })
        call("app.channel.device", "getDeviceGrade")
        call("app.channel.device", "writeExitReasons")
        call("app.channel.lifecycle", "unknown")
        call(Config.FLUTTER_CHANNEL_NAME, "isCarGpsSourceActive")
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(35, (answers["getDeviceGrade"] as Map<*, *>)["apiLevel"])
        assertEquals("bad_args", answers["writeExitReasons"])
        assertEquals("notImplemented", answers["unknown"])
        assertEquals(false, answers["isCarGpsSourceActive"])
    }
}
