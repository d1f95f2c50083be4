/*
 * Runs the SDK's host-facing jobs under Robolectric, with the test playing the engine's part
 * itself: it calls the listener the SDK handed out, often read from a private field by reflection,
 * or the private method the engine would call. It covers the map surfaces (texture worker, surface
 * view and the Flutter platform view), the search, routing, navigation and content requests,
 * activation and map-update notices, speech, audio recording, the platform sensors and a hex
 * helper. Host callbacks are posted to the main thread, so most tests idle the main looper before
 * checking what reached the host.
 */
package com.lorvonex.sdk

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.media.AudioManager
import android.opengl.GLSurfaceView
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.view.MotionEvent
import com.lorvonex.internal.RunningObject
import com.lorvonex.lorvonex_maps_flutter.LorvonexMapsFlutterPlugin
import com.lorvonex.recorder.CameraRecorder
import com.lorvonex.sdk.content.ContentStore
import com.lorvonex.sdk.content.EContentType
import com.lorvonex.sdk.core.EOffboardListenerStatus
import com.lorvonex.sdk.core.ESdkNotActivatedReason
import com.lorvonex.sdk.core.GemSdk
import com.lorvonex.sdk.core.GemSurfaceView
import com.lorvonex.sdk.core.GemTextureWorker
import com.lorvonex.sdk.core.OffboardListener
import com.lorvonex.sdk.core.ProgressListener
import com.lorvonex.sdk.core.SdkSettings
import com.lorvonex.sdk.core.Xy
import com.lorvonex.sdk.d3scene.ETouchEvent
import com.lorvonex.sdk.d3scene.MapView
import com.lorvonex.sdk.d3scene.MapViewListener
import com.lorvonex.sdk.d3scene.Screen
import com.lorvonex.sdk.places.Coordinates
import com.lorvonex.sdk.places.Landmark
import com.lorvonex.sdk.places.SearchService
import com.lorvonex.sdk.routesandnavigation.ENavigationStatus
import com.lorvonex.sdk.routesandnavigation.NavigationListener
import com.lorvonex.sdk.routesandnavigation.NavigationService
import com.lorvonex.sdk.routesandnavigation.RoutingService
import com.lorvonex.sdk.util.GemCall
import com.lorvonex.sdk.util.Util
import com.lorvonex.sensors.AccelerationSensor
import com.lorvonex.sensors.ActivitySensor
import com.lorvonex.sensors.AttitudeSensor
import com.lorvonex.sensors.BatterySensor
import com.lorvonex.sensors.CameraSensorWrapper
import com.lorvonex.sensors.CompassSensor
import com.lorvonex.sensors.MagneticFieldSensor
import com.lorvonex.sensors.NmeaSensor
import com.lorvonex.sensors.OrientationSensor
import com.lorvonex.sensors.PositionSensor
import com.lorvonex.sensors.RotationRateSensor
import com.lorvonex.sensors.TemperatureSensor
import com.lorvonex.sensors.core.BasicSensor
import com.lorvonex.sensors.core.EErrorCode
import com.lorvonex.sound.TTSPlayer
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.platform.PlatformViewRegistryImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowTextToSpeech
import java.io.File

/**
 * The SDK's jobs as a host app runs them on the GEM engine stand-in. Where a result comes from the engine,
 * the test plays the engine: it makes the call the engine makes on the listener it was handed.
 */
@RunWith(RobolectricTestRunner::class)
class SdkJobsTest {

    /**
     * Runs everything posted to the main looper, which is where host callbacks are delivered.
     */
    private fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

    /** A private member as the engine reaches it over JNI. */
    private fun <T> engineField(owner: Any, name: String): T =
        owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner) as T

    @Test
    fun textureWorkerMakesTheScreenAndTheDefaultMapView() {
        val worker = GemTextureWorker(RuntimeEnvironment.getApplication())
        var screen: Screen? = null
        var mapView: MapView? = null
        // Both callbacks are set before onCreate, so they are in place when the screen and the map
        // view are made.
        worker.onScreenCreated = { screen = it }
        worker.onDefaultMapViewCreated = { mapView = it }

        worker.onCreate()
        worker.onSurfaceChanged(800, 600)

        assertNotNull(screen)
        // The view handed to the callback is the one the worker keeps and returns.
        assertSame(mapView, worker.getMapView())
        assertNotNull(worker.getViewport())
        // The resize asks for a frame; drawing it (and the queued touch) clears the request.
        assertTrue(worker.isRenderNeeded())
        worker.addTouchEvent(ETouchEvent.Down, 0, 10f, 20f)
        // onDraw returns true here, since a frame was requested.
        assertTrue(worker.onDraw())
        assertTrue(!worker.isRenderNeeded())

        // The engine reports a tap on the view: the host's lambda gets it on the main thread.
        val taps = ArrayList<Xy>()
        mapView!!.setOnTouch { taps.add(it) }
        val tap = Xy(10, 20)
        // defaultMapViewListener is the listener the engine calls on the view; calling its onTouch
        // plays the engine's tap.
        engineField<MapViewListener>(mapView!!, "defaultMapViewListener").onTouch(tap)
        assertTrue(taps.isEmpty())
        idleMain()
        assertEquals(listOf(tap), taps)
        worker.onDispose()
    }

    @Test
    fun flutterPluginRegistersTheMapViewType() {
        val context = RuntimeEnvironment.getApplication()
        // A binding on a FlutterEngine built for the test's application context.
        val binding = FlutterPlugin.FlutterPluginBinding(context, FlutterEngine(context), null)
        LorvonexMapsFlutterPlugin().onAttachedToEngine(binding)

        // The plugin is expected to have registered a factory under MAP_VIEW_TYPE in the engine's
        // platform view registry.
        val factory = (binding.platformViewRegistry as PlatformViewRegistryImpl)
            .getFactory(LorvonexMapsFlutterPlugin.MAP_VIEW_TYPE)
        // Creates a view with id 7 and no creation arguments.
        val view = factory.create(context, 7, null)
        assertTrue(view.view is GemSurfaceView)
        view.dispose()
    }

    @Test
    fun searchHandsTheEngineResultsToOnCompletedOnce() {
        val done = ArrayList<String>()
        // The lambda records the result count, the error and the hint.
        val service = SearchService(onCompleted = { results, error, hint -> done.add("${results.size} $error $hint") })

        assertEquals(0, service.searchByFilter("Paris", Coordinates(48.85, 2.35)))
        // searches holds the listeners of searches that have not finished yet.
        val searches = engineField<ArrayList<ProgressListener>>(service, "searches")
        assertEquals(1, searches.size)

        // Completes with error 0 and an empty hint, as the engine would after finding nothing.
        searches[0].notifyComplete(0, "")
        idleMain()
        // Zero results, error 0 and an empty hint, delivered once.
        assertEquals(listOf("0 0 "), done)
        // A finished search is no longer reached by cancelSearch.
        assertTrue(searches.isEmpty())
    }

    @Test
    fun routeCalculationHandsItsEndToOnCompletedOnce() {
        val done = ArrayList<String>()
        val service = RoutingService(onCompleted = { routes, error, _ -> done.add("${routes.size} $error") })

        // A route between two waypoints; the request is accepted with status 0.
        assertEquals(0, service.calculateRoute(arrayListOf(Landmark("A", 48.85, 2.35), Landmark("B", 48.86, 2.33))))
        val calculations = engineField<ArrayList<ProgressListener>>(service, "calculations")
        // Ends the single calculation with -2 and a text: onCompleted gets that error and no
        // routes.
        calculations.single().notifyComplete(-2, "cancelled")
        idleMain()
        assertEquals(listOf("0 -2"), done)
        // A finished calculation is no longer held by the service.
        assertTrue(calculations.isEmpty())
    }

    @Test
    fun navigationStatusFromTheEngineReachesTheHost() {
        val events = ArrayList<Any>()
        val listener = NavigationListener.create(
            onNavigationStarted = { events.add("started") },
            onNotifyStatusChange = { events.add(it) },
        )
        val progress = ProgressListener.create(postOnMain = false)
        assertEquals(0, NavigationService().startNavigation(Landmark("B", 48.86, 2.33), listener, progress))

        // Calling the listener directly plays the engine's start notice.
        listener.onNavigationStarted()
        // The engine reports the status as an Int through a private method; the host lambda
        // receives it as ENavigationStatus.
        NavigationListener::class.java.getDeclaredMethod("onNotifyStatusChangeInt", Int::class.java)
            .apply { isAccessible = true }.invoke(listener, ENavigationStatus.WaitingGPS.value)
        idleMain()
        assertEquals(listOf("started", ENavigationStatus.WaitingGPS), events)
    }

    @Test
    fun sdkNotActivatedIsReportedWithItsReason() {
        val reasons = ArrayList<ESdkNotActivatedReason>()
        GemSdk.onSdkNotActivated = { reasons.add(it) }
        // A private static callback, so it is invoked with a null receiver.
        GemSdk::class.java.getDeclaredMethod("nOnSdkNotActivated", Int::class.java)
            .apply { isAccessible = true }.invoke(null, ESdkNotActivatedReason.NoLicense.value)
        idleMain()
        assertEquals(listOf(ESdkNotActivatedReason.NoLicense), reasons)
    }

    @Test
    fun oldRoadMapDataStartsOneAutoUpdateOnlyWhenAllowed() {
        // The offboard listener that SdkSettings keeps for the engine to call.
        val offboard = engineField<OffboardListener>(SdkSettings, "lambdaOffboardListener")
        // mapUpdater holds the auto update once one has started; it is null before that.
        fun updater(): Any? = engineField(offboard, "mapUpdater")

        SdkSettings.setAllowAutoMapUpdate(false)
        // Old data with auto update disallowed starts nothing.
        offboard.onWorldwideRoadMapSupportStatus(EOffboardListenerStatus.OldData, false)
        assertEquals(null, updater())

        SdkSettings.setAllowAutoMapUpdate(true)
        offboard.onWorldwideRoadMapSupportStatus(EOffboardListenerStatus.OldData, false)
        // With auto update allowed, the same notice starts an update.
        val running = updater()
        assertNotNull(running)
        // While it runs, expired data starts no second update.
        offboard.onWorldwideRoadMapSupportStatus(EOffboardListenerStatus.ExpiredData, false)
        assertSame(running, updater())
    }

    @Test
    fun contentListArrivesWhenTheEngineCompletesTheRequest() {
        val done = ArrayList<String>()
        // The request returns its status together with the listener the engine would complete.
        val (status, listener) = ContentStore().asyncGetStoreContentList(
            EContentType.RoadMap, onCompleted = { items, error, _ -> done.add("${items.size} $error") })
        assertEquals(0, status)

        // Completing with error 0 delivers an empty list and that error to the host.
        listener.notifyComplete(0, "")
        idleMain()
        assertEquals(listOf("0 0"), done)
    }

    @Test
    fun engineSpeechGoesToTextToSpeechOnceItIsReady() {
        val speak = TTSPlayer::class.java.getDeclaredMethod("jniCallbackOnPlayerSpeak", String::class.java, Int::class.java, Int::class.java)
            .apply { isAccessible = true }
        // Before the platform's speech engine is ready, nothing is spoken.
        TTSPlayer.initialize(RuntimeEnvironment.getApplication())
        // The platform TextToSpeech that TTSPlayer created during initialize.
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        speak.invoke(TTSPlayer, "Turn left", AudioManager.STREAM_MUSIC, 7)
        assertEquals(null, tts.lastSpokenText)

        // The platform reports its speech engine ready.
        tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        GemCall.execute { } // the sound thread has handled the ready speech engine
        speak.invoke(TTSPlayer, "Turn left", AudioManager.STREAM_MUSIC, 7)
        assertEquals("Turn left", tts.lastSpokenText)
        // The third argument, 7, arrives as volume 0.7 in the speech parameters.
        assertEquals(0.7f, ShadowTextToSpeech.getLastParams()!!.getFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME), 0f)
        idleMain()
    }

    @Test
    fun audioRecordingNeedsItsPermissionThenRunsUntilStopped() {
        val app = RuntimeEnvironment.getApplication()
        val recorder = CameraRecorder(app)
        val path = File(app.filesDir, "trip.mp4").path

        // Without RECORD_AUDIO the start fails with NoPermission and the recorder stays stopped.
        assertEquals(EErrorCode.NoPermission.value, recorder.startRecording(0, 0, path, recordAudio = true, overrideOverheatCheck = true))
        assertEquals(RunningObject.EState.Stopped, recorder.getState())

        // Grants the permission, so the same start now succeeds.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        assertEquals(EErrorCode.OperationSucceeded.value, recorder.startRecording(0, 0, path, recordAudio = true, overrideOverheatCheck = true))
        assertEquals(RunningObject.EState.Running, recorder.getState())
        recorder.stopRecording()
        assertEquals(RunningObject.EState.Stopped, recorder.getState())
    }

    @Test
    fun audioRecordingHearsTheMicrophoneAndNamesItsFile() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val recorder = CameraRecorder(app)
        val path = File(app.filesDir, "voice.mp4").path

        assertEquals(EErrorCode.OperationSucceeded.value, recorder.startRecording(0, 0, path, recordAudio = true, overrideOverheatCheck = true))
        // The microphone is not muted while recording runs.
        assertFalse((app.getSystemService(android.content.Context.AUDIO_SERVICE) as AudioManager).isMicrophoneMute)
        // The recorder reports the path it was given as its video file.
        assertEquals(path, recorder.getVideoFilePath())
        recorder.stopRecording()
    }

    @Test
    fun surfaceViewStartsTheSdkAndQueuesTouchesForTheNextFrame() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.applicationInfo.nativeLibraryDir = File(activity.filesDir, "lib").path
        // A surface view given a token to start the SDK with.
        val view = GemSurfaceView(activity, sdkToken = "test-token")
        var started = false
        var mapView: MapView? = null
        view.onSdkInitSucceeded = { started = true }
        view.onDefaultMapViewCreated = { mapView = it }

        // Attaching the view starts the SDK, as the next assertion checks.
        activity.setContentView(view)
        assertTrue(GemSdk.isInitialized())
        // The GL thread gets its surface.
        val renderer = engineField<GLSurfaceView.Renderer>(view, "customRenderer")
        renderer.onSurfaceCreated(null, null)
        renderer.onSurfaceChanged(null, 800, 600)
        assertNotNull(mapView)
        assertSame(mapView, view.mapView)

        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 20f, 0))
        // Queued touches wait in the renderer until the next frame.
        val queued = engineField<MutableList<*>>(renderer, "touchEventCustomList")
        assertEquals(1, queued.size)
        // Drawing a frame drains the touch queue.
        renderer.onDrawFrame(null)
        assertTrue(queued.isEmpty())
        // onSdkInitSucceeded is delivered through the main looper, so started is checked only
        // after idling.
        idleMain()
        assertTrue(started)
        GemSdk.release()
    }

    @Test
    fun everyPlatformSensorStartsAndStopsAsTheEngineAsks() {
        val context = RuntimeEnvironment.getApplication()
        // The private start the engine calls, which takes a preference map or null.
        val nStart = BasicSensor::class.java.getDeclaredMethod("nStart", Map::class.java).apply { isAccessible = true }
        // What the engine reads back: the start's code, the state then, and the state after stop.
        fun startAndStop(sensor: BasicSensor, preferences: Map<String, String>? = null): String {
            val code = nStart.invoke(sensor, preferences) as Int
            val state = sensor.state
            // stop() is called whether or not the start succeeded.
            sensor.stop()
            assertEquals(RunningObject.EState.Stopped, sensor.state)
            return "${sensor.javaClass.simpleName} $code ${state.name}"
        }

        // Robolectric's device has no motion sensors and no camera; the location sensors wait for their permission.
        assertEquals(listOf(
            "AccelerationSensor -28 Stopped", "ActivitySensor 0 Running", "AttitudeSensor -28 Stopped", "BatterySensor 0 Running",
            "CameraSensorWrapper -7 Stopped", "CompassSensor -28 Stopped", "MagneticFieldSensor -28 Stopped",
            "NmeaSensor -7 Stopped", "OrientationSensor -28 Stopped", "PositionSensor -7 Stopped",
            "RotationRateSensor -28 Stopped", "TemperatureSensor 0 Running",
        ), listOf(
            AccelerationSensor(context), ActivitySensor(context), AttitudeSensor(context), BatterySensor(context), CameraSensorWrapper(context),
            CompassSensor(context), MagneticFieldSensor(context), NmeaSensor(context), OrientationSensor(context),
            PositionSensor(context), RotationRateSensor(context), TemperatureSensor(context),
        ).map { startAndStop(it) })

        // With fine location granted, the two location sensors start.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        assertEquals(listOf("NmeaSensor 0 Running", "PositionSensor 0 Running"),
            listOf(NmeaSensor(context), PositionSensor(context)).map { startAndStop(it) })
        // The device now reports an accelerometer feature and has an accelerometer sensor.
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER, true)
        shadowOf(context.getSystemService(SensorManager::class.java)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        val accelerometer = AccelerationSensor(context)
        // Started with a "frequency" preference of "1".
        assertEquals("AccelerationSensor 0 Running", startAndStop(accelerometer, mapOf("frequency" to "1")))
        // The sensor keeps the preferences it was started with.
        assertEquals("1", accelerometer.getPreferences()["frequency"])
        // With no magnetometer beside it, the compass fails to start and leaves no listener on the accelerometer.
        assertEquals(-28, nStart.invoke(CompassSensor(context), null))
        // No listener stays registered with the sensor manager.
        assertEquals(emptyList<Any>(), shadowOf(context.getSystemService(SensorManager::class.java)).listeners)
    }

    @Test
    fun hexTextComesOutWithoutATrailingNewlineEitherWay() {
        // "0x" followed by two hex digits per character: 'A' is 0x41 and 'B' is 0x42.
        assertEquals("0x4142", Util.stringToHexa("AB"))
        // The reverse turns "0x4142" back into "AB".
        assertEquals("AB", Util.hexaToString("0x4142"))
    }
}
