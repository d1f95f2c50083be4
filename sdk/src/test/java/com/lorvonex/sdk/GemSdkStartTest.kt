package com.lorvonex.sdk

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.lorvonex.sdk.core.GemSdk
import com.lorvonex.sdk.core.ProgressListener
import com.lorvonex.sdk.core.SdkSettings
import com.lorvonex.sdk.core.defaults.network.DefaultNetworkProvider
import com.lorvonex.sdk.routesandnavigation.ERouteTransportMode
import com.lorvonex.sdk.util.EnumHelp
import com.lorvonex.sdk.util.GemCall
import com.lorvonex.sdk.util.GemNativeObj
import com.lorvonex.sdk.util.GemSdkHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The SDK's start-up as a host runs it, on the GEM engine stand-in, and the rules it rests on. */
@RunWith(RobolectricTestRunner::class)
class GemSdkStartTest {

    @Test
    fun initSdkWithDefaultsStartsTheSdkThreadAndReleaseStopsIt() {
        val context = RuntimeEnvironment.getApplication()
        val completed = ArrayList<Int>()
        val listener = ProgressListener.create(onCompleted = { error, _ -> completed.add(error) }, postOnMain = false)
        val dir = File(context.filesDir, "gem").path
        // Android always sets it for an installed app; Robolectric leaves it null.
        context.applicationInfo.nativeLibraryDir = File(context.filesDir, "lib").path

        assertEquals(0, GemSdk.initSdkWithDefaults(context, token = "test-token", internalPath = dir, listener = listener))

        assertEquals(listOf(0), completed)
        assertTrue(GemSdk.isInitialized())
        // The engine registered its timer listener: the SDK thread now ticks it every 25 ms.
        assertNotNull((GemCall.sdkHandler as GemSdkHandler).mTimerListener)
        assertTrue(SdkSettings.networkProvider is DefaultNetworkProvider)
        // The engine's resources were put in place for this SDK version.
        assertTrue(File(dir, ".resources_version").isFile)

        GemSdk.release()
        assertFalse(GemSdk.isInitialized())
        assertNull((GemCall.sdkHandler as GemSdkHandler).mTimerListener)
        assertNull(SdkSettings.networkProvider)
    }

    @Test
    fun enumHelpMatchesTheNativeValue() {
        assertEquals(ERouteTransportMode.Public, EnumHelp.fromInt<ERouteTransportMode>(ERouteTransportMode.Public.value))
        assertNull(EnumHelp.fromInt<ERouteTransportMode?>(99))
        try {
            val mode: ERouteTransportMode = EnumHelp.fromInt(99)
            fail("an unknown value gave $mode")
        } catch (e: NullPointerException) {
            // expected: a non-null lookup of an unknown value fails
        }
    }

    @Test
    fun progressListenerPostsToTheMainThreadOnlyWhenAsked() {
        val events = ArrayList<String>()
        val direct = ProgressListener.create(
            onStarted = { events.add("start $it") }, onProgress = { events.add("progress $it") },
            onStatusChanged = { events.add("status $it") }, onCompleted = { e, h -> events.add("done $e $h") },
            postOnMain = false
        )
        direct.notifyStart(true)
        direct.notifyProgress(50)
        direct.notifyStatusChanged(2)
        direct.notifyComplete(-3, "cancelled")
        assertEquals(listOf("start true", "progress 50", "status 2", "done -3 cancelled"), events)

        events.clear()
        val posted = ProgressListener.create(onCompleted = { e, _ -> events.add("done $e") })
        Thread { posted.notifyComplete(0, "") }.apply { start(); join() }
        assertTrue(events.isEmpty())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("done 0"), events)
    }

    @Test
    fun objectsOfAnEarlierSessionAreForgottenNotReleased() {
        val released = ArrayList<Long>()
        class EngineObject(val at: Long) : GemNativeObj() {
            override fun nativeAlloc() = at
            override fun releaseNative(address: Long) { released.add(address) }
        }
        EngineObject(1).apply { address; release(); release() }
        val old = EngineObject(2).apply { address }

        GemNativeObj.beginNewSession()
        old.release()
        // Released once though released twice; the old session's object was freed by the engine with its session.
        assertEquals(listOf(1L), released)
    }
}
