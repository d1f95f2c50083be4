package com.lorvonex.sdk.dashcam

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.media.ExifInterface
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import com.lorvonex.sdk.core.GemError
import com.lorvonex.sdk.core.GemSurfaceView
import com.lorvonex.sdk.core.Path
import com.lorvonex.sdk.core.ProgressListener
import com.lorvonex.sdk.d3scene.EViewCameraTransitionStatus
import com.lorvonex.sdk.d3scene.EViewDataTransitionStatus
import com.lorvonex.sdk.d3scene.MapView
import com.lorvonex.sdk.routesandnavigation.EImageFileFormat
import com.lorvonex.sdk.util.GemCall
import com.lorvonex.sdk.util.GemNativeObj
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicReference

/**
 * Renders a preview of an activity track over the map by a native pipeline driving
 * a [GemSurfaceView]'s map: to a video file ([start]), to a single intro image
 * ([startIntroImage]) or live on screen ([startLive]), with optional [photos] shown
 * along the track.
 *
 * Instances are created with [produce].
 */
class ActivityVideoPreview private constructor(address: Long) :
    GemNativeObj(address) {
    /**
     * One photo placed on the track at [latitude]/[longitude], captured at
     * [timestampMs] (0 when unknown). [imageData] is the encoded image; it is
     * downscaled and rotated upright before it is handed to the native pipeline
     * (see [preparePhotoImage]).
     */
    class Photo(
        val latitude: Double,
        val longitude: Double,
        val imageData: ByteArray,
        val timestampMs: Long = 0,
    )

    /**
     * Recording phase a frame belongs to.
     */
    enum class Phase(val value: Int) {
        Intro(0), FlyOver(1), Outro(2);

        companion object {
            /**
             * Unknown values fall back to Intro.
             */
            fun from(value: Int): Phase = entries.firstOrNull { it.value == value } ?: Intro
        }
    }

    /**
     * Frame information handed to the overlay callbacks:
     * - [frameIndex] / [frameCount] position within the whole clip ([progress]).
     * - [width] / [height] of the frame pixels.
     * - [phase]: current recording phase (see [Phase]).
     * - [coveredMeters] / [totalMeters]: distance covered along the track and its total length.
     * - [photoIndex]: index of the photo currently shown, or -1.
     */
    data class FrameInfo(
        val frameIndex: Int,
        val frameCount: Int,
        val width: Int,
        val height: Int,
        val phase: Phase,
        val coveredMeters: Double,
        val totalMeters: Double,
        val photoIndex: Int = -1,
    ) {
        /**
         * With 10 frames, frame 9 gives 9/9 = 1.0. A clip of zero or one frame reports 1.0.
         */
        val progress: Double get() = if (frameCount > 1) frameIndex.toDouble() / (frameCount - 1) else 1.0
    }

    /**
     * Paints the overlay of a rendered frame. The canvas holds the frame pixels;
     * what is painted on it is written back into the frame.
     */
    fun interface OverlayPainter {
        /**
         * Drawing happens on the thread the native pipeline calls from, not necessarily the main
         * thread.
         */
        fun paint(canvas: android.graphics.Canvas, info: FrameInfo)
    }

    /**
     * Live-mode receiver of each frame's overlay bitmap together with its [FrameInfo],
     * delivered on the main thread.
     */
    fun interface LiveOverlayListener {
        /**
         * The bitmap is reused after two more frames, so copy it if it must outlive the callback.
         */
        fun onOverlay(overlay: Bitmap, info: FrameInfo)
    }

    /**
     * Photos to show along the track. Empty by default.
     */
    var photos: List<Photo> = emptyList()

    /**
     * How long each photo is shown, in seconds.
     */
    var photoHoldSeconds: Double = 2.8

    /**
     * Timespan of the track (absolute ms), passed to the native pipeline.
     */
    var trackStartTimestampMs: Long = 0
    var trackEndTimestampMs: Long = 0

    /**
     * Output frame size used by [start] and [startIntroImage]. Defaults to 720p.
     */
    var videoWidth: Int = 1280
    var videoHeight: Int = 720

    /**
     * Live-mode insets at the top and bottom of the view, passed to the native pipeline.
     */
    var liveOverlayTopInsetPx: Int = 0
    var liveOverlayBottomInsetPx: Int = 0

    private val mainHandler = Handler(Looper.getMainLooper())
    private var heartbeat: Runnable? = null
    private var displayTick: Choreographer.FrameCallback? = null
    private var hostSurface: GemSurfaceView? = null
    private var hostView: MapView? = null
    private var chainedOnViewRendered: ((EViewDataTransitionStatus, EViewCameraTransitionStatus) -> Unit)? = null

    /**
     * Keeps the run's listener referenced while the run is alive; detached together
     * with the host wiring.
     */
    private var progressListener: ProgressListener? = null
    private var overlayPainter: OverlayPainter? = null
    private var overlayCanvas: android.graphics.Canvas? = null
    private var overlayBitmap: Bitmap? = null

    /**
     * Called by the native pipeline with each composed frame's pixels when an
     * [OverlayPainter] is set: the painter draws over the pixels and the result is
     * written back into the same buffer.
     */
    private fun onComposeFrame(
        pixels: ByteBuffer, w: Int, h: Int,
        frameIndex: Int, frameCount: Int,
        phase: Int, coveredMeters: Double, totalMeters: Double,
        photoIndex: Int,
    ) {
        val painter = overlayPainter ?: return
        // The bitmap and its canvas are reused while the frame size stays the same. A size change
        // creates both anew, so the canvas always draws into the current bitmap.
        val bmp = overlayBitmap?.takeIf { it.width == w && it.height == h }
            ?: Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).also {
                overlayBitmap = it
                overlayCanvas = android.graphics.Canvas(it)
            }
        val canvas = overlayCanvas ?: return
        // Copying to or from the buffer reads at its position and advances it, so it is rewound
        // before each copy. The buffer must hold at least w*h*4 bytes in ARGB_8888 layout.
        pixels.rewind()
        bmp.copyPixelsFromBuffer(pixels)
        painter.paint(
            canvas,
            FrameInfo(frameIndex, frameCount, w, h, Phase.from(phase), coveredMeters, totalMeters, photoIndex),
        )
        pixels.rewind() // hand the painted pixels back in the same buffer
        bmp.copyPixelsToBuffer(pixels)
        // Leaves the position at 0 for the native side to read the painted pixels.
        pixels.rewind()
    }

    /**
     * Delivers the latest pending live overlay on the main thread. Latest-wins: a
     * frame superseded before delivery is dropped. Bitmaps rotate among
     * [liveBitmaps], so the one just handed off is not overwritten by the next frame.
     */
    private val pendingLiveOverlay = AtomicReference<Pair<Bitmap, FrameInfo>?>(null)
    private val deliverLiveOverlay = Runnable {
        pendingLiveOverlay.getAndSet(null)?.let { (bmp, info) ->
            liveOverlayListener?.onOverlay(bmp, info)
        }
    }
    private val liveBitmaps = arrayOfNulls<Bitmap>(LIVE_BITMAP_COUNT)
    private var liveBitmapNext = 0

    private var liveOverlayListener: LiveOverlayListener? = null

    /**
     * Cancels the native run before the map view is released.
     */
    private val endBeforeMapViewRelease: (MapView) -> Unit = {
        nCancel()
        nNotifyViewRendered(EViewDataTransitionStatus.IncompleteOnline.value, false)
    }

    /**
     * Starts rendering the video of [track] to [outputPath] on [surfaceView]'s map,
     * at [videoWidth]x[videoHeight]. Returns 0 on launch, -10 while a run is in
     * progress, -15 when the surface has no map view, or the native start's error
     * code; the completion code is reported through [onCompleted].
     */
    fun start(
        surfaceView: GemSurfaceView,
        track: Path,
        outputPath: String,
        durationSeconds: Int = 30,
        onProgress: ((Int) -> Unit)? = null,
        onCompleted: ((Int) -> Unit)? = null,
        overlay: OverlayPainter? = null,
    ): Int {
        // Downscale and orient each photo once before handing it to the native side.
        val preparedPhotos = photos.map { it to preparePhotoImage(it.imageData) }
        // Photos are prepared on the calling thread before the running check, so a call rejected
        // with -10 still pays for decoding.
        return hostRun(surfaceView, overlay, onProgress, onCompleted) { mapView, progress ->
            nStart(
                mapView, track, outputPath, durationSeconds, videoWidth, videoHeight,
                progress, overlay != null,
                preparedPhotos.map { it.first.latitude }.toDoubleArray(),
                preparedPhotos.map { it.first.longitude }.toDoubleArray(),
                preparedPhotos.map { it.first.timestampMs }.toLongArray(),
                preparedPhotos.map { it.second }.toTypedArray(),
                photoHoldSeconds, trackStartTimestampMs, trackEndTimestampMs,
            )
        }
    }

    /**
     * Renders the intro of [track] to a single image in [format] (default PNG),
     * written to [outputPath], at [videoWidth]x[videoHeight]. Returns the same
     * codes as [start].
     */
    fun startIntroImage(
        surfaceView: GemSurfaceView,
        track: Path,
        outputPath: String,
        format: EImageFileFormat = EImageFileFormat.Png,
        onCompleted: ((Int) -> Unit)? = null,
        overlay: OverlayPainter? = null,
    ): Int =
        hostRun(surfaceView, overlay, onCompleted = onCompleted) { mapView, progress ->
            nStartIntroImage(
                mapView, track, outputPath, format.value,
                videoWidth, videoHeight, progress, overlay != null,
            )
        }

    /**
     * Starts the live preview of [track] on [surfaceView]: rendered on screen instead
     * of to a file, with each frame's overlay delivered to [overlay]. Use [seekLive] /
     * [setLivePaused] to drive the session. Returns the same codes as [start].
     */
    fun startLive(
        surfaceView: GemSurfaceView,
        track: Path,
        durationSeconds: Int = 30,
        overlay: LiveOverlayListener,
        onProgress: ((Int) -> Unit)? = null,
        onCompleted: ((Int) -> Unit)? = null,
    ): Int {
        // Prepared before the running check, as in start.
        val preparedPhotos = photos.map { it to preparePhotoImage(it.imageData) }
        // Set before launch so frames produced as soon as the native start succeeds reach the
        // listener.
        liveOverlayListener = overlay
        val code = hostRun(surfaceView, painter = null, onProgress, onCompleted, live = true) { mapView, progress ->
            val portrait = surfaceView.height > surfaceView.width
            nStartLive(
                mapView, track, durationSeconds, progress,
                preparedPhotos.map { it.first.latitude }.toDoubleArray(),
                preparedPhotos.map { it.first.longitude }.toDoubleArray(),
                preparedPhotos.map { it.first.timestampMs }.toLongArray(),
                preparedPhotos.map { it.second }.toTypedArray(),
                photoHoldSeconds, trackStartTimestampMs, trackEndTimestampMs,
                liveOverlayTopInsetPx, liveOverlayBottomInsetPx, portrait,
            )
        }
        // hostRun does not detach on failure, so the listener set above is cleared here.
        if (code != 0) liveOverlayListener = null
        return code
    }

    /**
     * Seeks a running live session to [fraction] (0..1) of the track.
     * Returns the native result, or -1 when the call could not be made.
     */
    fun seekLive(fraction: Double): Int = GemCall.execute { nSeekLive(fraction) } ?: -1

    /**
     * Pauses or resumes the live session.
     */
    fun setLivePaused(paused: Boolean) {
        GemCall.execute { nSetLivePaused(paused) }
    }

    /**
     * Shared host plumbing for [start], [startIntroImage] and [startLive]: running
     * guard, map lookup, listener creation, the native launch through [startNative],
     * the view-rendered forward and the periodic tick. Completion detaches everything
     * and reports the code to [onCompleted].
     */
    private fun hostRun(
        surfaceView: GemSurfaceView,
        painter: OverlayPainter?,
        onProgress: ((Int) -> Unit)? = null,
        onCompleted: ((Int) -> Unit)? = null,
        live: Boolean = false,
        startNative: (MapView, ProgressListener) -> Int,
    ): Int {
        // The check goes to the native side, so a run counts as busy until the native pipeline
        // itself stops.
        if (isRunning()) return GemError.InUse
        val mapView = surfaceView.mapView ?: return GemError.InvalidInput
        // Starts at -1 so the first percentage is always forwarded.
        var lastPercent = -1
        val listener = ProgressListener.create(
            // Live runs report the same percentage repeatedly; forward only changes.
            onProgress = { percent ->
                if (!live || percent != lastPercent) {
                    lastPercent = percent
                    onProgress?.invoke(percent)
                }
            },
            onCompleted = { errorCode, _ ->
                detachHost()
                onCompleted?.invoke(errorCode)
            },
            postOnMain = true,
        )
        // Installed before the native start so frames composed right after launch are painted. It
        // is cleared again when the start fails.
        overlayPainter = painter
        // -1 when the call could not be made at all.
        val code = GemCall.execute { startNative(mapView, listener) } ?: -1
        if (code != 0) {
            overlayPainter = null
            return code
        }
        // Host wiring is done only after a successful start, and it is undone by detachHost on
        // completion.
        progressListener = listener
        hostSurface = surfaceView
        hostView = mapView
        surfaceView.beforeMapViewRelease.add(endBeforeMapViewRelease)
        // Chain the existing view-rendered listener so it keeps running.
        chainedOnViewRendered = mapView.getOnViewRendered()
        mapView.setOnViewRendered { tivStatus, camStatus ->
            chainedOnViewRendered?.invoke(tivStatus, camStatus)
            notifyOnGlThread(tivStatus.value, camStatus == EViewCameraTransitionStatus.Moving)
        }
        if (live) {
            // Live runs tick the pipeline on every display frame.
            val callback = object : Choreographer.FrameCallback {
                override fun doFrame(frameTimeNanos: Long) {
                    // A callback that is no longer the current displayTick stops reposting itself.
                    // This ends the loop after detachHost even if a frame was already dispatched.
                    if (displayTick !== this) return
                    notifyOnGlThread(EViewDataTransitionStatus.IncompleteOnline.value, false)
                    Choreographer.getInstance().postFrameCallback(this)
                }
            }
            displayTick = callback
            Choreographer.getInstance().postFrameCallback(callback)
        } else {
            // Keep the pipeline ticking even while no views are rendered.
            val runnable = object : Runnable {
                override fun run() {
                    notifyOnGlThread(EViewDataTransitionStatus.IncompleteOnline.value, false)
                    mainHandler.postDelayed(this, HEARTBEAT_MS)
                }
            }
            heartbeat = runnable
            mainHandler.postDelayed(runnable, HEARTBEAT_MS)
        }
        return 0
    }

    /**
     * Forwards a view-transition status to the native pipeline on the host
     * surface's GL thread.
     */
    private fun notifyOnGlThread(tivStatus: Int, cameraMoving: Boolean) {
        // Without a host surface (no run wired), the status is dropped.
        hostSurface?.queueEvent {
            GemCall.runSynced { nNotifyViewRendered(tivStatus, cameraMoving) }
        }
    }

    /** Forwards a view-transition status to the native pipeline. */
    private external fun nNotifyViewRendered(tivStatus: Int, cameraMoving: Boolean)

    /** Called by the native pipeline with each live frame's overlay pixels: stashes them and hops to main. */
    private fun onLiveOverlay(
        pixels: ByteBuffer, w: Int, h: Int,
        frameIndex: Int, frameCount: Int,
        phase: Int, coveredMeters: Double, totalMeters: Double,
        photoIndex: Int,
    ) {
        // Bitmap.createBitmap rejects non-positive sizes, so empty frames are dropped. With no
        // listener there is nothing to deliver.
        if (liveOverlayListener == null || w <= 0 || h <= 0) return
        // Rotate bitmaps so the one just handed off to the main thread is not overwritten.
        val slot = liveBitmapNext
        // Slots cycle 0, 1, 2, 0. The pending frame is always the previous slot, so the slot being
        // filled is neither the pending bitmap nor the one delivered before it.
        liveBitmapNext = (slot + 1) % LIVE_BITMAP_COUNT
        val bmp = liveBitmaps[slot]?.takeIf { it.width == w && it.height == h }
            ?: Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).also { liveBitmaps[slot] = it }
        pixels.rewind()
        bmp.copyPixelsFromBuffer(pixels)
        val info = FrameInfo(frameIndex, frameCount, w, h, Phase.from(phase), coveredMeters, totalMeters, photoIndex)
        // Only post when no frame is pending; a pending delivery picks up the newest frame.
        if (pendingLiveOverlay.getAndSet(bmp to info) == null) {
            mainHandler.post(deliverLiveOverlay)
        }
    }

    private fun detachHost() {
        heartbeat?.let { mainHandler.removeCallbacks(it) }
        heartbeat = null
        displayTick?.let { Choreographer.getInstance().removeFrameCallback(it) }
        displayTick = null
        // Puts back the view-rendered listener that was chained at start.
        hostView?.setOnViewRendered(chainedOnViewRendered)
        hostView = null
        hostSurface?.beforeMapViewRelease?.remove(endBeforeMapViewRelease)
        hostSurface = null
        progressListener = null
        chainedOnViewRendered = null
        overlayPainter = null
        overlayBitmap = null
        overlayCanvas = null
        liveOverlayListener = null
        // Drops any queued overlay so none is delivered after completion, and releases the rotated
        // bitmaps.
        pendingLiveOverlay.set(null)
        mainHandler.removeCallbacks(deliverLiveOverlay)
        liveBitmaps.fill(null)
    }

    /** True while a native run is in progress. */
    fun isRunning(): Boolean = GemCall.execute { nIsRunning() } ?: false

    /**
     * Requests cancellation of the run in progress.
     */
    fun cancel() {
        GemCall.execute { nCancel() }
    }

    protected external override fun releaseNative(address: Long)

    private external fun nIsRunning(): Boolean

    private external fun nCancel()

    private external fun nStart(
        mapView: MapView, track: Path, outputPath: String,
        durationSeconds: Int, videoWidth: Int, videoHeight: Int,
        listener: ProgressListener, withOverlay: Boolean,
        photoLatitudes: DoubleArray, photoLongitudes: DoubleArray,
        photoTimestamps: LongArray, photoImages: Array<ByteArray>,
        photoHoldSeconds: Double, trackStartTimestampMs: Long, trackEndTimestampMs: Long,
    ): Int

    private external fun nStartIntroImage(
        mapView: MapView, track: Path, outputPath: String, imageFormat: Int,
        videoWidth: Int, videoHeight: Int, listener: ProgressListener, withOverlay: Boolean,
    ): Int

    private external fun nStartLive(
        mapView: MapView, track: Path, durationSeconds: Int,
        listener: ProgressListener,
        photoLatitudes: DoubleArray, photoLongitudes: DoubleArray,
        photoTimestamps: LongArray, photoImages: Array<ByteArray>,
        photoHoldSeconds: Double, trackStartTimestampMs: Long, trackEndTimestampMs: Long,
        topInsetPx: Int, bottomInsetPx: Int, portraitViewport: Boolean,
    ): Int

    private external fun nSeekLive(fraction: Double): Int

    private external fun nSetLivePaused(paused: Boolean)

    companion object {
        /** Interval of the non-live tick. */
        private const val HEARTBEAT_MS = 250L

        /** Number of bitmaps rotated for live overlays. */
        private const val LIVE_BITMAP_COUNT = 3

        /** Longest side of a photo as handed to the native pipeline — see [preparePhotoImage]. */
        private const val PHOTO_MAX_SIDE = 1280

        /**
         * Prepares a photo's image data for the native pipeline: decoded with a
         * power-of-two sample size, scaled down to [PHOTO_MAX_SIDE] on the longest side,
         * rotated upright by its EXIF orientation and re-encoded as JPEG. Empty input
         * is returned as is; undecodable bytes give an empty array.
         */
        private fun preparePhotoImage(data: ByteArray): ByteArray {
            // Returns the same array instance, not a copy.
            if (data.isEmpty()) return data
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeByteArray(data, 0, data.size, bounds)
            // A bounds-only decode leaves the sizes non-positive when the bytes are not a
            // decodable image.
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return ByteArray(0)
            var sampleSize = 1
            // Picks the largest power-of-two sample that still leaves the longest side at or above
            // PHOTO_MAX_SIDE, so the later scale only ever shrinks. Example: 4000x3000 gives
            // 4000/2 = 2000 (keep going, sample 2), then 4000/4 = 1000 < 1280 (stop), so it
            // decodes at 2000x1500.
            while (maxOf(bounds.outWidth, bounds.outHeight) / (sampleSize * 2) >= PHOTO_MAX_SIDE) {
                sampleSize *= 2
            }
            val decodeOptions = BitmapFactory.Options().apply { inSampleSize = sampleSize }
            val decoded = BitmapFactory.decodeByteArray(data, 0, data.size, decodeOptions)
                ?: return ByteArray(0)
            // Mirrored and transposed orientations, and any read failure, are treated as no
            // rotation.
            val rotation = try {
                when (ExifInterface(ByteArrayInputStream(data))
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                    ExifInterface.ORIENTATION_ROTATE_180 -> 180f
                    ExifInterface.ORIENTATION_ROTATE_90 -> 90f
                    ExifInterface.ORIENTATION_ROTATE_270 -> 270f
                    else -> 0f
                }
            } catch (e: Exception) {
                0f
            }
            // Capped at 1, so small photos are never enlarged. Continuing the example, 1280/2000 =
            // 0.64 turns 2000x1500 into 1280x960.
            val scale = minOf(1f, PHOTO_MAX_SIDE.toFloat() / maxOf(decoded.width, decoded.height))
            val matrix = Matrix().apply {
                postScale(scale, scale)
                // Scale comes first, then rotation. A 90 or 270 degree turn swaps width and
                // height, so 1280x960 becomes 960x1280.
                postRotate(rotation)
            }
            // Skips the copy when nothing would change, so the decoded bitmap is compressed
            // directly.
            val shaped = if (scale < 1f || rotation != 0f) {
                Bitmap.createBitmap(decoded, 0, 0, decoded.width, decoded.height, matrix, true)
            } else {
                decoded
            }
            val out = ByteArrayOutputStream()
            // JPEG at quality 90. Any alpha is lost.
            shaped.compress(Bitmap.CompressFormat.JPEG, 90, out)
            // Avoids recycling the same bitmap twice when no copy was made.
            if (shaped !== decoded) shaped.recycle()
            decoded.recycle()
            return out.toByteArray()
        }

        /**
         * Creates a new preview, or returns null when the native object could not be created.
         */
        fun produce(): ActivityVideoPreview? = GemCall.execute {
            val address = nProduce()
            // A zero address means the native object was not created.
            if (address == 0L) return@execute null
            ActivityVideoPreview(address)
        }

        private external fun nProduce(): Long
    }
}
