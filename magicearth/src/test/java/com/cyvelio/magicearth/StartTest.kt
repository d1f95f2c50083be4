/*
 * Starts the phone app the way Robolectric does from its manifest and checks what Dart would see.
 * The first test reads the first screen and calls the device and car channels through DartSide.
 * The second test sends a raw message on the process-state channel and waits until
 * SummaryShadowActivityManager holds a summary with the premium bit set.
 */
package com.cyvelio.magicearth

import android.os.Environment
import android.os.Looper
import android.os.Process
import android.os.storage.StorageManager
import android.view.ViewGroup
import android.widget.TextView
import com.cyvelio.magicearth.car_connectivity_plugin.position.CarGpsSourceState
import io.flutter.plugin.common.StandardMessageCodec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.StorageVolumeBuilder
import java.io.File

/** Starts the phone app as Android does (its Application, then MainActivity) and calls it as Dart would. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun startsAtHomeRouteAndAnswersOnItsChannels() {
        assertTrue(RuntimeEnvironment.getApplication() is MagicEarthApplication)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        // The content view's first child is a group, and that group's first child is a TextView
        // naming the route.
        val content = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        val firstScreen = (content.getChildAt(0) as TextView).text.toString()
        println("first screen: $firstScreen")
        assertEquals("Flutter route /home_page", firstScreen)

        val dart = DartSide(activity.flutterEngine!!)
        assertEquals(35, (dart.call("app.channel.device", "getDeviceGrade") as Map<*, *>)["apiLevel"])
        // Without a dir argument, writeExitReasons is refused with bad_args.
        assertEquals("error:bad_args", dart.call("app.channel.device", "writeExitReasons"))
        // a removable card is mounted
        shadowOf(activity.getSystemService(StorageManager::class.java)).addStorageVolume(
            StorageVolumeBuilder("card", File("/storage/card"), "SD card", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                .setIsRemovable(true).build()
        )
        assertEquals(true, dart.call("app.channel.device", "hasSDCard"))
        // the car's GPS is the position source
        CarGpsSourceState.setActive(true)
        assertEquals(true, dart.call(Config.FLUTTER_CHANNEL_NAME, "isCarGpsSourceActive"))
        // CarGpsSourceState is shared state, so it is cleared before the test ends.
        CarGpsSourceState.setActive(false)
    }

    @Test
    fun processStateFromDartReachesTheSystemSummary() {
        val engine = Robolectric.buildActivity(MainActivity::class.java).setup().get().flutterEngine!!
        var replied = false
        // Encoded with StandardMessageCodec and sent on the messenger directly. The reply callback
        // only records that an answer came.
        engine.dartExecutor.dartSide.send(
            "app.channel.process_state", StandardMessageCodec.INSTANCE.encodeMessage(mapOf("premium" to 1))
        ) { replied = true }

        // Polls for up to five seconds, idling the main looper, until both the reply and the
        // premium bit have arrived.
        val end = System.currentTimeMillis() + 5_000
        // False while no summary has been written yet.
        fun premiumWritten() = SummaryShadowActivityManager.summary?.let { it[3].toInt() and 0x02 != 0 } == true
        while ((!replied || !premiumWritten()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertTrue(replied)
        // PREMIUM is byte 3, mask 0x02; FLUTTER_ATTACHED (byte 33, mask 0x20) is set by Dart calling in
        assertEquals(0x20, SummaryShadowActivityManager.summary!![33].toInt() and 0x20)
        assertTrue(premiumWritten())
    }
}
