/*
 * Runs the SDK's engine-backed jobs end to end under Robolectric, with EngineScript answering the
 * native calls the SDK makes. Each test registers handlers with on(), builds engine objects with
 * make() and, inside a handler, fills the result list and completes the listener it was handed, as
 * the engine does on the SDK thread. Host callbacks are posted from there to the main thread, so
 * results are checked only after settle() has drained the SDK thread and then the main looper. The
 * later tests drive the platform decoders and players through Robolectric's media extractor, codec
 * and audio track shadows, and the last one drives MapView's pinch zoom.
 */
package com.lorvonex.sdk

import android.media.AudioManager
import android.media.AudioTrack
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.os.Looper
import com.lorvonex.decoder.AudioDecoder
import com.lorvonex.decoder.DecoderListener
import com.lorvonex.decoder.VideoDecoder
import com.lorvonex.internal.RunningObject.EState
import com.lorvonex.recorder.CameraRecorder
import com.lorvonex.sdk.EngineScript.complete
import com.lorvonex.sdk.EngineScript.fill
import com.lorvonex.sdk.EngineScript.keep
import com.lorvonex.sdk.EngineScript.kept
import com.lorvonex.sdk.EngineScript.make
import com.lorvonex.sdk.EngineScript.on
import com.lorvonex.sdk.core.EValueType
import com.lorvonex.sdk.core.EVoiceType
import com.lorvonex.sdk.core.GemError
import com.lorvonex.sdk.core.Parameter
import com.lorvonex.sdk.core.SdkSettings
import com.lorvonex.sdk.core.SoundPlayer
import com.lorvonex.sdk.core.SoundPlayingService
import com.lorvonex.sdk.core.Voice
import com.lorvonex.sdk.d3scene.ECommonOverlayId
import com.lorvonex.sdk.d3scene.MapView
import com.lorvonex.sdk.d3scene.OverlayItem
import com.lorvonex.sdk.d3scene.PTStopInfo
import com.lorvonex.sdk.places.AddressInfo
import com.lorvonex.sdk.places.Coordinates
import com.lorvonex.sdk.places.EAddressField
import com.lorvonex.sdk.places.EAddressDetailLevel
import com.lorvonex.sdk.places.GuidedAddressSearchService
import com.lorvonex.sdk.places.Landmark
import com.lorvonex.sdk.routesandnavigation.AlarmListener
import com.lorvonex.sdk.routesandnavigation.AlarmService
import com.lorvonex.sdk.routesandnavigation.Route
import com.lorvonex.sdk.routesandnavigation.RoutingService
import com.lorvonex.sdk.sensordatasource.DataSource
import com.lorvonex.sdk.sensordatasource.DataSourceFactory
import com.lorvonex.sdk.sensordatasource.DataSourceListener
import com.lorvonex.sdk.sensordatasource.ExternalDataSource
import com.lorvonex.sdk.sensordatasource.PositionData
import com.lorvonex.sdk.sensordatasource.PositionService
import com.lorvonex.sdk.sensordatasource.SenseData
import com.lorvonex.sdk.sensordatasource.enums.EDataType
import com.lorvonex.sdk.util.GemCall
import com.lorvonex.sdk.util.GemList
import com.lorvonex.sdk.util.GemUtil
import com.lorvonex.sdk.util.IProgressListenerGP
import com.lorvonex.sound.MP3Player
import com.lorvonex.sound.PCMPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource as MediaSource
import java.io.File
import java.nio.ByteBuffer
import java.time.Duration
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * The SDK's jobs whose results come from the engine, as a host app runs them, and the platform players and decoders
 * that the engine drives. The engine's part is played by [EngineScript] (it answers the natives the SDK calls, and
 * calls back as the engine does, on the SDK thread).
 */
@RunWith(RobolectricTestRunner::class)
class SdkEngineJobsTest {

    /**
     * Runs before each test: EngineScript is reset, then made to answer for GemList, its companion
     * and Landmark, the types of the result lists and places the tests fill and read; a test that
     * needs more types calls play() again.
     */
    @Before
    fun engine() {
        EngineScript.reset()
        EngineScript.play(GemList::class, GemList.Companion::class, Landmark::class)
    }

    /** The engine's work on the SDK thread is done and what it posted to the main thread has run. */
    private fun settle() {
        // The tests rely on an empty execute returning only after the SDK thread has run
        // everything queued before it, so the engine's completions have already posted their
        // callbacks; idling the main looper then runs those callbacks.
        GemCall.execute { }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun currentWeatherComesBackFromTheEngineAndARefusedRequestIsForgotten() {
        val forecast = make(LocationForecast::class)
        // args[1] is the result list the SDK handed in and args[2] its progress listener: the
        // handler fills one forecast, completes the request and returns 0 as the request's status.
        on(WeatherService::class, "nGetCurrent") { _, args -> fill(args[1], listOf(forecast)); complete(args[2]); 0 }
        // The hourly request is refused at once, so its status goes straight back to the caller
        // and no completion is ever made for it.
        on(WeatherService::class, "nGetHourlyForecast") { _, _ -> GemError.OutOfRange }
        val cancelled = ArrayList<Any?>()
        // Records each listener that cancel() hands to the engine, which shows whether any request
        // was still being tracked.
        on(WeatherService::class, "cancel") { _, args -> cancelled.add(args[0]) }
        val done = ArrayList<String>()
        val service = WeatherService()

        // getCurrent returns the engine's status synchronously; the onCompleted lambda runs only
        // later, once settle() has run the posted callback.
        assertEquals(0, service.getCurrent(arrayListOf(Coordinates(48.85, 2.35)),
            onCompleted = { locations, error, _ -> done.add("${locations.map { it.address }} $error") }))
        settle()
        assertEquals(listOf("[${forecast.address}] 0"), done)

        assertEquals(GemError.OutOfRange, service.getHourlyForecast(1000, arrayListOf(Coordinates(48.85, 2.35)),
            onCompleted = { _, error, _ -> done.add("hourly $error") }))
        // cancel() comes after the refused request, so a refused listener still held by the
        // service would show up in cancelled.
        service.cancel()
        settle()
        // Neither the finished nor the refused request is left for cancel(), and the refused one never completes.
        assertTrue(cancelled.isEmpty())
        assertEquals(1, done.size)
    }

    @Test
    fun guidedAddressSearchGoesFromTheCountryToItsCities() {
        val france = make(Landmark::class, "name" to "France")
        val paris = make(Landmark::class, "name" to "Paris")
        // Only the code "FRA" yields a country item; any other code gets null, which the !! below
        // would throw on.
        on(GuidedAddressSearchService::class, "getCountryLevelItem") { _, args -> if (args[0] == "FRA") france else null }
        on(GuidedAddressSearchService::class, "nSearch") { _, args ->
            if (args[1] === france && args[3] == EAddressDetailLevel.City.value) fill(args[0], listOf(paris))
            complete(args[4])
            0
        }
        // Every landmark is reported at city level, so the lookup on Paris maps the raw value back
        // to EAddressDetailLevel.City.
        on(GuidedAddressSearchService::class, "nGetAddressDetailLevel") { _, _ -> EAddressDetailLevel.City.value }
        val found = ArrayList<Landmark>()
        val service = GuidedAddressSearchService(onCompleted = { results, _, _ -> found.addAll(results) })

        val country = service.getCountryLevelItem("FRA")!!
        assertEquals(0, service.search(country, "Par", EAddressDetailLevel.City))
        settle()
        assertEquals(listOf("Paris"), found.map { it.name })
        assertEquals(EAddressDetailLevel.City, service.getAddressDetailLevel(found[0]))
    }

    @Test
    fun aPublicTransportStopsTripsKeepTheirRouteShapes() {
        // Each Parameter is built the way the engine reports one: a key, a value type code and the
        // value stored for that type.
        fun list(key: String, vararg items: Parameter) =
            make(Parameter::class, "key" to key, "nGetType" to EValueType.ListValue.value, "valueAsList" to arrayListOf(*items))
        fun long(key: String, value: Long) =
            make(Parameter::class, "key" to key, "nGetType" to EValueType.Int64Value.value, "valueAsLong" to value)
        // The overlay uid marks the item as a public transport stop, the kind of item
        // getPTStopInfo is asked about here.
        val stop = make(OverlayItem::class, "overlayUid" to ECommonOverlayId.PublicTransport.value)
        on(OverlayItem::class, "getPreviewExtendedData") { _, args ->
            fill(args[0], listOf(list("shapes", list("")), list("trips", list("", long("route_id", 7), long("agency_id", 1),
                long("trip_index", 0), list("stop_times"), long("stop_index", 0), long("shape_index", 0)))))
            complete(args[1])
            0
        }
        val found = ArrayList<PTStopInfo?>()

        assertEquals(0, stop.getPTStopInfo { found.add(it) })
        settle()
        val info = found.single()!!
        assertEquals(7L, info.trips.single().route.routeId)
        // The trip's route holds the same shape object that info.shapes lists, as assertSame
        // checks.
        assertSame(info.shapes.single(), info.trips.single().route.shape)
    }

    @Test
    fun aRecordedVideoThatTheMediaStoreCannotTakeIsReportedNotExported() {
        val app = RuntimeEnvironment.getApplication()
        // 4096 zero bytes give the exporter a file to copy; they are not a playable video.
        val video = File(app.filesDir, "trip.mp4").apply { writeBytes(ByteArray(4096)) }
        val results = ArrayList<Any?>()
        // notifyComplete's first argument is the result code that the export reports.
        on(IProgressListenerGP::class, "notifyComplete") { _, args -> results.add(args[0]) }
        // The listener is built through its private constructor, which takes a Long.
        val listener = IProgressListenerGP::class.java.getDeclaredConstructor(Long::class.java).apply { isAccessible = true }.newInstance(1L)

        // Robolectric's device has no media store to write the copy to.
        CameraRecorder.exportVideoForExplorers(app, video.path, "Trips", false, listener)
        // -1 is the code the listener gets when the export fails.
        assertEquals(listOf(-1), results)
    }

    @Test
    fun aPlaceWithNoAddressTakesItsCityFromTheNearestMapLocation() {
        // Fields are keyed by the AddressInfo's engine address and the field, so every AddressInfo
        // keeps its own values.
        val fields = Collections.synchronizedMap(HashMap<Pair<Long, Any?>, Any?>())
        on(AddressInfo::class, "nSetField") { self, args -> fields[(self as AddressInfo).address to args[1]] = args[0] }
        // A field that was never set reads back as the empty string rather than null.
        on(AddressInfo::class, "nGetField") { self, args -> fields[(self as AddressInfo).address to args[0]] ?: "" }
        val nearest = make(Landmark::class, "addressInfo" to AddressInfo().apply { setField("Paris", EAddressField.City) })
        val view = make(MapView::class)
        // Every nearest-location query returns the Paris landmark, whatever view and position it
        // is asked about.
        on(MapView::class, "getNearestLocations") { _, _ -> arrayListOf(nearest) }
        // The place has coordinates but no address fields of its own.
        val place = make(Landmark::class, "coordinates" to Coordinates(48.85, 2.35))

        GemUtil.fillLandmarkAddressInfo(view, place)
        assertEquals("Paris", place.addressInfo?.getField(EAddressField.City))
    }

    @Test
    fun alarmsFromTheEngineReachTheHostOnTheMainThread() {
        // produce() passes the host's listener through, and the AlarmService it makes keeps that
        // listener under alarmListener.
        on(AlarmService.Companion::class, "produce") { _, args -> make(AlarmService::class, "alarmListener" to args[0]) }
        val events = ArrayList<String>()
        val alarms = AlarmService.produce(AlarmListener.create(
            onSpeedLimit = { speed, limit, inCity -> events.add("speed $speed/$limit $inCity") },
            onCountryEntered = { events.add("country $it") },
        ))

        // kept() reads back the listener stored on the service, the object the engine side calls.
        val engineSide = kept<AlarmListener>(alarms, "alarmListener")!!
        // The alarms are raised on the SDK thread, as the engine raises them.
        GemCall.postAsync { engineSide.onSpeedLimit(23.0, 13.9, true); engineSide.onCountryEntered("FRA") }
        GemCall.execute { }
        // The SDK thread has run both calls, yet the host lambdas have not run, because they are
        // posted to the main looper.
        assertTrue(events.isEmpty())
        settle()
        // Both events arrive in the order the engine raised them.
        assertEquals(listOf("speed 23.0/13.9 true", "country FRA"), events)
    }

    @Test
    fun aPushedPositionIsHeardAndARouteStartsFromIt() {
        on(DataSourceFactory::class, "nProduceExternal") { _, _ -> make(ExternalDataSource::class) }
        on(PositionData.Companion::class, "produce") { _, args ->
            make(PositionData::class, "type" to EDataType.Position.value, "latitude" to args[1], "longitude" to args[2])
        }
        // Adds PositionService and SenseData to the types EngineScript answers for.
        EngineScript.play(PositionService::class, SenseData::class)
        // A typed view of sense data shares the engine's object (an internal native: its JVM name carries the module).
        on(SenseData.Companion::class, "sharedFrom\$sdk") { _, args -> (args[0] as SenseData).address }
        val dataListeners = ArrayList<DataSourceListener>()
        // Every listener added to any data source is collected, so pushData can deliver to it.
        on(DataSource::class, "nAddListener") { _, args -> dataListeners.add(args[0] as DataSourceListener); 0 }
        on(ExternalDataSource::class, "pushData") { _, args ->
            keep(PositionService, "nGetPosition" to args[0])
            // The data is then handed to every registered listener, as the engine would hand it.
            dataListeners.forEach { it.onNewData(args[0] as SenseData) }
        }
        val route = make(Route::class)
        val waypoints = ArrayList<String?>()
        on(RoutingService::class, "nCalculateRoute") { _, args ->
            (args[1] as ArrayList<*>).forEach { waypoints.add((it as Landmark).name) }
            fill(args[0], listOf(route))
            complete(args[3])
            0
        }
        val heard = ArrayList<Double>()
        val routes = ArrayList<Route>()

        val source = DataSourceFactory.produceExternal(arrayListOf(EDataType.Position))!!
        // The listener reads the longitude through a typed PositionData view of the sense data it
        // is given.
        assertEquals(0, source.addListener(DataSourceListener.create(onNewData = { heard.add(PositionData(it).longitude) }), EDataType.Position))
        // Without a current position a route from it cannot start.
        assertEquals(GemError.InvalidInput, RoutingService().calculateRoute(Landmark("Louvre", 48.86, 2.33)))

        // 48.85, 2.35 is the position whose longitude, 2.35, the listener must hear.
        source.pushData(PositionData.produce(System.currentTimeMillis(), 48.85, 2.35))
        // The data source's listener hears it on the main thread.
        assertTrue(heard.isEmpty())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(2.35), heard)
        // With the position now known, the same request is accepted and returns status 0.
        assertEquals(0, RoutingService(onCompleted = { found, _, _ -> routes.addAll(found) }).calculateRoute(Landmark("Louvre", 48.86, 2.33)))
        settle()
        // The engine was asked for a route from the position (a landmark with no name) to the destination.
        assertEquals(listOf("", "Louvre"), waypoints)
        // The reported route is the very object made above, compared by its engine address.
        assertEquals(listOf(route.address), routes.map { it.address })
    }

    /** A sound file of one audio track that the platform's extractor and decoder (Robolectric's) play through. */
    private fun soundFile(name: String, mime: String): File {
        // One byte is written so the file exists on disk; the track the shadow extractor serves
        // comes from addTrack below, keyed by this path.
        val file = File(RuntimeEnvironment.getApplication().filesDir, name).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(1)) }
        // 16 kHz mono lasting 1,000,000 µs, which the decoder later reports as 16000, 1 and 1000
        // ms.
        val format = MediaFormat.createAudioFormat(mime, 16000, 1).apply {
            setLong(MediaFormat.KEY_DURATION, 1_000_000)
            setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 512)
            setInteger(MediaFormat.KEY_BIT_RATE, 32000)
        }
        // 1024 bytes of sample data, each byte set to its index.
        ShadowMediaExtractor.addTrack(MediaSource.toDataSource(file.path), format, ByteArray(1024) { it.toByte() })
        // The shadow codec copies each input to its output unchanged, so the decoded byte count
        // equals the track's 1024.
        ShadowMediaCodec.addDecoder(mime, ShadowMediaCodec.CodecConfig(512, 512) { input, output -> output.put(input) })
        return file
    }

    @Test
    fun recordedAudioIsDecodedUntilItsEnd() {
        val file = soundFile("trip.m4a", MediaFormat.MIMETYPE_AUDIO_AAC)
        val states = ArrayList<EState>()
        val decoder = AudioDecoder()
        // Collects every state change the decoder reports, to check their order.
        decoder.setListener(object : DecoderListener() {
            override fun onDecoderStatusChanged(status: EState) { states.add(status) }
        })

        assertTrue(decoder.initialize(file.path))
        assertTrue(decoder.start())
        assertEquals(listOf(16000, 1, 1000), listOf(decoder.getMetadata().sampleRate(), decoder.getMetadata().channelsCount(),
            decoder.getDurationInMillis().toInt()))
        var decoded = 0
        // At most 100 pulls: a pull may return null, so only bytes of returned buffers are
        // counted, and pulling stops at the end of the source.
        repeat(100) { if (!decoder.isEndOfSource) decoder.getNextBuffer()?.let { decoded += it.remaining() } }
        assertTrue(decoder.isEndOfSource)
        assertEquals(1024, decoded)
        decoder.stop()
        // The listener sees the whole lifecycle once, in order, from start to stop.
        assertEquals(listOf(EState.Starting, EState.Running, EState.Stopping, EState.Stopped), states)

        // A file that is not there does not start, and the decoder stays ready for another one.
        assertTrue(decoder.initialize(File(file.parentFile, "missing.m4a").path))
        // For the missing file initialize() still returns true; only start() refuses.
        assertFalse(decoder.start())
        assertEquals(EState.Stopped, decoder.state)
    }

    @Test
    fun portraitRecordingIsDecodedWithItsFrameSizeTurned() {
        val file = File(RuntimeEnvironment.getApplication().filesDir, "portrait.mp4").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(1)) }
        val source = MediaSource.toDataSource(file.path)
        // The stored frame size is 640 by 480, wider than tall.
        val format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 640, 480).apply { setLong(MediaFormat.KEY_DURATION, 1_000_000) }
        // 11 KB where byte i holds i / 1024, so each 1024-byte frame is filled with its own index,
        // 0 through 10.
        ShadowMediaExtractor.addTrack(source, format, ByteArray(11 * 1024) { (it / 1024).toByte() })
        // 1024-byte codec buffers, one frame each, with input copied to output.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, ShadowMediaCodec.CodecConfig(1024, 1024) { input, output -> output.put(input) })
        // The metadata retriever reports a rotation of 90 for the same source, which is what turns
        // the decoded frame size.
        mapOf(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH to "640", MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT to "480",
            MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION to "90").forEach { (key, value) -> ShadowMediaMetadataRetriever.addMetadata(source, key, value) }
        val decoder = VideoDecoder()

        assertTrue(decoder.initialize(file.path, null))
        assertTrue(decoder.start())
        // Frames of a recording made turned by 90 degrees come out upright: taller than wide.
        assertEquals(listOf(480, 640, 0), decoder.getMetadata()!!.let { listOf(it.width(), it.height(), it.rotation()) })
        val frames = ArrayList<ByteBuffer>()
        // Empty buffers are skipped; the others are kept without being read, so their bytes can be
        // checked later.
        repeat(100) { if (!decoder.isEndOfSource) decoder.getNextBuffer()?.let { if (it.hasRemaining()) frames.add(it) } }
        // All 11 frames' bytes came through: 11 × 1024 = 11264.
        assertEquals(11 * 1024, frames.sumOf { it.remaining() })
        // Each frame keeps its bytes while later ones are decoded into the codec's 10 buffers.
        assertEquals((0..10).toList(), frames.map { it.get(it.position()).toInt() })
        decoder.stop()
        // Once stopped, the decoder no longer has metadata to report.
        assertNull(decoder.getMetadata())
    }

    @Test
    fun enginePromptFilePlaysToItsEndThenTheEngineHearsItFinished() {
        val heard = LinkedBlockingQueue<String>()
        // Records each time the player tells the engine that a prompt has finished.
        on(MP3Player::class, "notifyFinished") { _, _ -> heard.add("finished") }
        // The private method the engine calls, reached by reflection with a path and two Ints.
        val play = MP3Player::class.java.getDeclaredMethod("jniCallbackOnPlayerPlay", String::class.java, Int::class.java, Int::class.java)
            .apply { isAccessible = true }

        val prompt = soundFile("prompt.mp3", MediaFormat.MIMETYPE_AUDIO_MPEG).path
        // Called on the SDK thread, as the engine calls it; the finish may come later, so the poll
        // waits up to 10 s.
        GemCall.execute { play.invoke(MP3Player, prompt, AudioManager.STREAM_MUSIC, 5) }
        assertEquals("finished", heard.poll(10, TimeUnit.SECONDS))
        // A file with no sound track is not played, and the engine is not left waiting.
        GemCall.execute { play.invoke(MP3Player, File(RuntimeEnvironment.getApplication().filesDir, "none.mp3").path, AudioManager.STREAM_MUSIC, 5) }
        assertEquals("finished", heard.poll(10, TimeUnit.SECONDS))
        // After the failed play the player does not report itself playing.
        assertFalse(MP3Player.isPlaying())

        // Released while a decoded piece is being written: the track is not released under the write, and the
        // engine hears the prompt's end.
        val writing = CountDownLatch(1)
        val trackStates = LinkedBlockingQueue<Int>()
        // The first write is held for 300 ms and, when it resumes, records the track's state,
        // which by then release() has had its chance to change.
        ShadowAudioTrack.addAudioDataListener { track, _, _ ->
            if (writing.count > 0) { writing.countDown(); Thread.sleep(300); trackStates.add(track.state) }
        }
        GemCall.execute { play.invoke(MP3Player, prompt, AudioManager.STREAM_MUSIC, 5) }
        assertTrue(writing.await(10, TimeUnit.SECONDS))
        // release() is called while that first write is still held.
        MP3Player.release()
        assertEquals(AudioTrack.STATE_INITIALIZED, trackStates.poll(10, TimeUnit.SECONDS))
        assertEquals("finished", heard.poll(10, TimeUnit.SECONDS))
        // After the release and its finish the player does not report itself playing.
        assertFalse(MP3Player.isPlaying())
    }

    @Test
    fun enginePcmSoundPlaysForItsDurationThenTheEngineHearsItFinished() {
        val heard = LinkedBlockingQueue<String>()
        on(PCMPlayer::class, "notifyFinished") { _, _ -> heard.add("finished") }
        // The private method the engine calls, reached by reflection with the sound's bytes and
        // five Ints.
        val play = PCMPlayer::class.java.getDeclaredMethod("jniCallbackOnPlayerPlay", ByteArray::class.java, Int::class.java,
            Int::class.java, Int::class.java, Int::class.java, Int::class.java).apply { isAccessible = true }

        val written = AtomicInteger()
        // Adds up every byte written to any audio track.
        ShadowAudioTrack.addAudioDataListener { _, data, _ -> written.addAndGet(data.size) }

        // 0.1 s of 16 kHz mono 16-bit sound.
        GemCall.execute { play.invoke(PCMPlayer, ByteArray(3200), AudioManager.STREAM_MUSIC, 1, 16000, 100, 5) }
        // Playing is already set when the call returns.
        assertTrue(PCMPlayer.m_bIsPlaying)
        // The writer thread runs in real time while the test moves the main looper's clock at once: it is given
        // the time that the sound's duration gives it on a phone before the end check runs.
        val until = System.currentTimeMillis() + 10_000
        // Waits in real time, at most 10 s, until all 3200 bytes have reached the track.
        while (written.get() < 3200 && System.currentTimeMillis() < until) Thread.sleep(10)
        // The track reports no end marker here, so the player's own check ends the sound after twice its duration.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals("finished", heard.poll(10, TimeUnit.SECONDS))
        assertEquals(3200, written.get())
        // Once finished, the player no longer reports itself playing.
        assertFalse(PCMPlayer.m_bIsPlaying)
    }

    @Test
    fun soundServiceKeepsTheEnginePlayersAndTakesTheFirstComputerVoiceOfALanguage() {
        // Each player the service produces is a fresh SoundPlayer object.
        on(SoundPlayer.Companion::class, "nProduce") { _, _ -> make(SoundPlayer::class) }
        on(SoundPlayingService::class, "nSetPlayer") { _, _ -> 0 }
        val human = make(Voice::class, "nGetType" to EVoiceType.Human.value)
        val computer = make(Voice::class, "nGetType" to EVoiceType.Computer.value)
        // Only the pair ("fra", "FRA") has voices, a human one listed before a computer one; any
        // other pair gets null.
        on(SdkSettings::class, "getBestVoiceMatch") { _, args -> if (args.toList() == listOf("fra", "FRA")) arrayListOf(human, computer) else null }
        val chosen = ArrayList<Long>()
        // Records the engine address of each voice that is set.
        on(SdkSettings::class, "nSetVoice") { _, args -> chosen.add((args[0] as Voice).address) }

        SoundPlayingService.initialize()
        assertTrue(SoundPlayingService.getTtsPlayer() != null && SoundPlayingService.getRawPlayer() != null)
        // "fra-FRA" gives the language "fra" and the region "FRA"; the human voice is passed over
        // and the computer voice is set.
        SoundPlayingService.setTTSLanguage("fra-FRA")
        // A language without its region changes nothing.
        SoundPlayingService.setTTSLanguage("fra")
        // Exactly one voice was set, the computer one, so "fra" alone set nothing.
        assertEquals(listOf(computer.address), chosen)
        SoundPlayingService.uninitialize()
        // Uninitializing drops the players the service held.
        assertNull(SoundPlayingService.getTtsPlayer())
    }

    @Test
    fun pinchStepsTheZoomOneLevelAtATimeWithinTheViewsLimits() {
        // The view starts at zoom 10 and may go from 0 to 12.
        val view = make(MapView::class, "zoomLevel" to 10, "minZoomLevel" to 0, "maxZoomLevel" to 12)
        val zooms = ArrayList<Int>()
        // Records each zoom the SDK sets and keeps it as the view's current zoom.
        on(MapView::class, "nSetZoomLevel") { self, args -> zooms.add(args[0] as Int); keep(self as MapView, "zoomLevel" to args[0]); 0 }

        // Each small spread is 0.7 of a level: the fractions add up, and the zoom stops at the maximum.
        repeat(5) { view.scale(100f, 100f, 1.05f) }
        // Running totals 0.7, 1.4, 2.1, 2.8 and 3.5 step from 10 to 11 at 1.4 and to 12 at 2.1,
        // and the cap at 12 holds the rest.
        assertEquals(listOf(11, 12), zooms)
        // The view was zoomed otherwise meanwhile (a double tap): after a pause a new pinch starts from the view's
        // zoom, with nothing left over from the last one; 0.8 of the spread is 3.2 levels out.
        keep(view, "zoomLevel" to 8)
        // 600 ms of main-looper time is the pause that ends the last pinch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        view.scale(100f, 100f, 0.8f)
        // From 8, 3.2 levels out is 4.8, and the zoom set is 5, in a single step.
        assertEquals(listOf(11, 12, 5), zooms)
    }
}
