/*
 * Drives one Android camera through the camera2 API and streams its frames to registered outputs:
 * either Surfaces supplied by callers, or listeners that receive converted image buffers together
 * with a snapshot of the camera settings. internalStart opens the device on a private handler
 * thread, and internalStop tears everything down. Between them, each add or remove of a surface
 * queues renewSession on a single-thread executor. renewSession rebuilds the capture session over
 * all currently valid surfaces and starts a repeating request whose frame-rate range comes from
 * the device's supported ranges, optionally overridden by the string map in mConfig through
 * applyConfig. The companion turns camera characteristics and capture results into a string map,
 * and that map into the CameraConfigurationKt which sendImage attaches to each frame.
 */
package com.lorvonex.sensors

import android.content.Context
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureFailure
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import android.hardware.camera2.params.OutputConfiguration
import android.hardware.camera2.params.SessionConfiguration
import android.media.Image
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import android.util.Range
import android.view.Surface
import com.lorvonex.datatypes.EsmCameraConfiguration
import com.lorvonex.internal.RunningObject
import com.lorvonex.sdk.core.enums.EImagePixelFormat
import com.lorvonex.sdk.sensordatasource.OrientationData.EOrientationType
import com.lorvonex.sdk.util.ImageConverter
import com.lorvonex.sdk.util.Util
import com.lorvonex.sdk.util.WaitForAsyncResult
import com.lorvonex.sensors.core.BasicSensor
import com.lorvonex.sensors.core.EErrorCode
import com.lorvonex.sensors.core.ICameraBufferListener
import com.lorvonex.sensors.core.EInterruptionReason
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.atan

/**
 * The CAMERA permission list is handed to BasicSensor, and openCamera refuses to run unless
 * hasPermissions confirms it.
 */
class CameraSensor(mContext: Context) :
    BasicSensor(mContext, arrayListOf(android.Manifest.permission.CAMERA)) {

    companion object {
        const val FRAMERATE_INVALID = 0

        /** Default framerate */
        const val FRAMERATE_DEFAULT_30 = 30

        /** High framerate */
        const val FRAMERATE_HIGH_15 = 150

        /** High framerate */
        const val FRAMERATE_HIGH_30 = 300

        /**
         * Divisor in hasHighValueRanges: the last range counts as high when its upper bound
         * divided by this value is above zero.
         */
        const val FRAMERATE_100 = 100

        /**
         * Copies static lens and sensor properties into out as strings, overwriting any existing
         * keys, and does nothing when either argument is null. Each key is written only when its
         * characteristic is reported, so an absent characteristic leaves any earlier value in out
         * untouched.
         */
        fun toConfigMap(input: CameraCharacteristics?, out: MutableMap<String, String>?) {
            if (input != null && out != null) {
                // get focal lengths
                input.get(CameraCharacteristics.LENS_INTRINSIC_CALIBRATION)?.also {
                    // LENS_INTRINSIC_CALIBRATION is laid out as [fx, fy, cx, cy, s] in pixels, so
                    // the first two entries are the horizontal and vertical focal lengths.
                    out["focalLengthHor"] = "${it[0]}"
                    out["focalLengthVer"] = "${it[1]}"
                }

                // get min focal length
                val focalLength = input.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS)
                    ?.let {
                        // The first listed focal length in millimetres is taken. An empty list
                        // yields 0, which is also the fallback when the key is missing, and a 0
                        // skips the field-of-view step below.
                        if (it.isNotEmpty()) it[0] else 0f
                    }?.also {
                        out["focalLengthMin"] = it.toString()
                    } ?: 0f

                // if focal length is valid -> fov
                if (focalLength != 0f) {
                    input.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE)
                        ?.let {
                            // Field of view in radians is 2·atan(size / 2f), with size and focal
                            // length both in millimetres; for example, a 6.4 mm wide sensor behind
                            // a 4 mm lens gives 2·atan(0.8) ≈ 1.35 rad.
                            val doubleFocal = focalLength * 2f
                            Pair(
                                2f * atan(it.width / doubleFocal),
                                2f * atan(it.height / doubleFocal)
                            )
                        }?.also {
                            out["hFov"] = it.first.toString()
                            out["vFov"] = it.second.toString()
                        }
                }

                // get physical sizes
                input.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE)?.also {
                    out["physicalSensorWidth"] = it.width.toString()
                    out["physicalSensorHeight"] = it.height.toString()
                }

                // get orientation
                input.get(CameraCharacteristics.SENSOR_ORIENTATION)?.also {
                    out["orientation"] = it.toString()
                }

                // get framerate
                input.get(CameraCharacteristics.SENSOR_INFO_MAX_FRAME_DURATION)?.also {
                    // The maximum frame duration is in nanoseconds, so one second divided by it
                    // gives frames per second: 33,333,333 ns becomes about 30.0.
                    out["framerate"] = (TimeUnit.SECONDS.toNanos(1).toDouble() / it).toString()
                }

                // get exposure
                input.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE)?.also {
                    // Exposure limits are in nanoseconds and written as whole numbers, which the
                    // Long parsing of exposure keys in applyConfig can read back.
                    out["minExposure"] = it.lower.toString()
                    out["maxExposure"] = it.upper.toString()
                }

                // get iso
                input.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE)?.also {
                    out["minIso"] = it.lower.toString()
                    out["maxIso"] = it.upper.toString()
                }
            }
        }

        /**
         * Adds the per-frame values from the latest capture result (sensitivity, and exposure in
         * nanoseconds), overwriting any same keys; null arguments make it a no-op.
         */
        fun toConfigMap(input: TotalCaptureResult?, out: MutableMap<String, String>?) {
            if (input != null && out != null) {
                // get actual iso
                input.get(CaptureResult.SENSOR_SENSITIVITY)?.also {
                    out["iso"] = it.toString()
                }

                // get actual exposure
                input.get(CaptureResult.SENSOR_EXPOSURE_TIME)?.also {
                    out["exposure"] = it.toString()
                }

                // frame duration is read but not stored
                input.get(CaptureResult.SENSOR_FRAME_DURATION)
            }
        }

        fun updateCameraConfig(input: Map<String, String>?, out: CameraConfigurationKt?) {
            if (input != null && out != null) {
                // size and format set in addBufferListener

                // set framerate
                input["framerate"]?.also {
                    // toConfigMap writes framerate as a decimal string such as 30.0, which is why
                    // it is parsed as a Double here.
                    if (it.isNotEmpty()) out.framerate = it.toDouble()
                }

                // set iso
                input["iso"]?.also {
                    if (it.isNotEmpty()) out.isoValue = it.toDouble()
                }

                // set max iso
                input["maxIso"]?.also {
                    if (it.isNotEmpty()) out.maxIso = it.toDouble()
                }

                // set min iso
                input["minIso"]?.also {
                    if (it.isNotEmpty()) out.minIso = it.toDouble()
                }

                // set exposure
                input["exposure"]?.also {
                    if (it.isNotEmpty()) out.exposure = it.toDouble()
                }

                // set max exposure
                input["maxExposure"]?.also {
                    if (it.isNotEmpty()) out.maxExposure = it.toDouble()
                }

                // set min exposure
                input["minExposure"]?.also {
                    if (it.isNotEmpty()) out.minExposure = it.toDouble()
                }

                // set autofocus
                input["autoFocusMode"]?.also {
                    if (it.isNotEmpty()) out.autoFocusModeEnabled = it.toBoolean()
                }

                // set h fov
                input["hFov"]?.also {
                    if (it.isNotEmpty()) out.horizontalFOV = it.toDouble()
                }
                input["vFov"]?.also {
                    if (it.isNotEmpty()) out.verticalFOV = it.toDouble()
                }

                // set focal length
                input["focalLengthHor"]?.also {
                    if (it.isNotEmpty()) out.focalLengthHorizontal = it.toFloat()
                }
                input["focalLengthVer"]?.also {
                    if (it.isNotEmpty()) out.focalLengthVertical = it.toFloat()
                }
                input["focalLengthMin"]?.also {
                    if (it.isNotEmpty()) out.focalLengthMinimum = it.toFloat()
                }

                // set physical sensor size
                input["physicalSensorWidth"]?.also {
                    if (it.isNotEmpty()) out.physicalSensorWidth = it.toFloat()
                }.run {
                    // The height lookup runs whatever happened with the width. Its bare return
                    // leaves the whole function; because this is the last step, an empty height
                    // only skips the height assignment.
                    input["physicalSensorHeight"]?.also {
                        if (it.isEmpty()) return
                        out.physicalSensorHeight = it.toFloat()
                    }
                }
            }
        }
    }

    /// ############ Structs ########################################

    open class ISurfaceWrapper {
        /**
         * Holds INVALID_ID until registerSurface assigns the next counter value, and returns to
         * INVALID_ID on unregisterSurface; getSurfaceById matches on it.
         */
        val mSurfaceID: AtomicInteger = AtomicInteger(INVALID_ID)
        /**
         * Subclasses return the Surface to target. A null result is not refused by
         * addSurfaceWrapped but is skipped by iGetSysSurfaces, so such a wrapper can be registered
         * yet get no frames.
         */
        open fun getSurface(): Surface? { // to be overwritten
            return null
        }

        companion object {
            const val INVALID_ID = -1
        }
    }

    /// #############################################################

    private var cameraDevice: CameraDevice? = null
    /**
     * Replaced by each renewSession and closed in closeCamera; internal visibility lets other code
     * in the module reach the live session.
     */
    internal var cameraSession: CameraCaptureSession? = null
    private var mBackgroundHandler: Handler? = null
    /**
     * The handler thread doubles as the open flag: openCamera returns at once while it is
     * non-null, and closeCamera clears it.
     */
    private var mBackgroundThread: HandlerThread? = null
    /**
     * Written by each completed capture on the background thread and read by sendImage for the
     * actual iso and exposure; it becomes null after a failed capture.
     */
    private var mTotalCaptureResult: TotalCaptureResult? = null
    private var cameraId = ""

    /**
     * Source of surface ids, starting at 0 and incremented on each registration; ids are not
     * reused after removal.
     */
    private var counterSurfaceId = 0
    /**
     * Register, unregister and iGetSysSurfaces take this list's own monitor while touching it.
     */
    private val mCustomSurfaces = ArrayList<ISurfaceWrapper>()
    /**
     * Runs renewSession calls one at a time in submission order, so rapid add and remove calls
     * rebuild the session sequentially, and the callers do not wait for camera setup.
     */
    private val renewExecutor = Executors.newSingleThreadExecutor()

    /**
     * Looked up from the context on each access rather than cached.
     */
    private val manager: CameraManager
        get() = mContext.getSystemService(Context.CAMERA_SERVICE) as CameraManager

    /**
     * Registered in openCamera on the background handler and unregistered first in closeCamera. It
     * reacts only to the id of the device currently held, and stays silent while no device is
     * open.
     */
    private val availabilityCallback = object : CameraManager.AvailabilityCallback() {
        var wasRunning = false
        // Passes true when the open camera becomes available again; onCameraUnavailable passes
        // false for the same reason code.
        override fun onCameraAvailable(cameraId: String) {
            val dev = cameraDevice ?: return
            if (dev.id == cameraId) {
                notifyInterruptionEvent(
                    EInterruptionReason.VideoDeviceInUseByAnotherClient,
                    true
                )
            }
        }

        override fun onCameraUnavailable(cameraId: String) {
            val dev = cameraDevice ?: return
            if (dev.id == cameraId) {
                // Records whether the sensor was in the Running state at the moment the device was
                // taken away.
                wasRunning = state == RunningObject.EState.Running
                notifyInterruptionEvent(
                    EInterruptionReason.VideoDeviceInUseByAnotherClient,
                    false
                )
            }
        }
    }

    /**
     * Blocks the calling thread until the camera reports opened, disconnected or errored. Those
     * callbacks run on the background handler thread, so this must not be called from that thread.
     * Any exception, including cameraIdList[0] throwing on an empty list, closes everything and
     * returns OperationFailed.
     */
    private fun openCamera(): EErrorCode {
        // check for permissions
        if (!hasPermissions(true)) return EErrorCode.NoPermission

        return try {
            if (mBackgroundThread != null) {
                // Already open: a second start does not open the device again.
                return EErrorCode.OperationSucceeded
            }

            val signal = CountDownLatch(1)
            mBackgroundThread = SafeHandlerThread("Camera Background").apply {
                start()
            }
            mBackgroundHandler = Handler(mBackgroundThread!!.looper)

            manager.registerAvailabilityCallback(availabilityCallback, mBackgroundHandler)
            val cameraStateCallback: CameraDevice.StateCallback =
                object : CameraDevice.StateCallback() {
                    override fun onOpened(camera: CameraDevice) {
                        // Set on the handler thread before countDown, so the waiting thread sees
                        // it once await returns.
                        cameraDevice = camera
                        signal.countDown()
                    }

                    override fun onClosed(cameraDevice: CameraDevice) {
                        this@CameraSensor.cameraDevice = null
                    }

                    // stop() runs before the latch is released, so a waiting openCamera finds no
                    // device and reports failure.
                    override fun onDisconnected(cameraDevice: CameraDevice) {
                        stop()
                        signal.countDown()
                    }

                    override fun onError(cameraDevice: CameraDevice, i: Int) {
                        stop()
                        signal.countDown()
                    }
                }
            // Always opens the first id the manager lists.
            cameraId = manager.cameraIdList[0]
            manager.openCamera(
                cameraId,
                cameraStateCallback,
                mBackgroundHandler
            )
            // No timeout: the wait ends only when one of the three state callbacks counts down.
            signal.await()
            if (cameraDevice == null) {
                // Reached after a disconnect or error. closeCamera also quits the handler thread,
                // so the next openCamera can start fresh instead of returning early.
                closeCamera()
                EErrorCode.OperationFailed
            } else {
                EErrorCode.OperationSucceeded
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            closeCamera()
            EErrorCode.OperationFailed
        }
    }

    /**
     * Tears down in dependency order: availability callback, repeating request and session, then
     * the device, then the handler thread. Each close is wrapped so an exception in one step does
     * not stop the later ones, and every field ends null, which lets openCamera run again.
     */
    private fun closeCamera() {
        // unregister the camera availability callback
        manager.unregisterAvailabilityCallback(availabilityCallback)
        try {
            cameraSession?.stopRepeating()
            cameraSession?.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        cameraSession = null
        try {
            cameraDevice?.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        cameraDevice = null
        // quitSafely lets messages already due on the handler thread finish before its looper
        // stops.
        mBackgroundThread?.quitSafely()
        mBackgroundThread = null
        mBackgroundHandler = null
    }

    /**
     * Returns null when no device is open; characteristics are fetched from the manager on every
     * call.
     */
    private fun getCameraCharacteristics(): CameraCharacteristics? {
        return cameraDevice?.id?.let { return manager.getCameraCharacteristics(it) }
    }

    /**
     * Fails at once without a device or with no surfaces. Otherwise it builds one output per
     * surface and returns the pair that onConfigured or onConfigureFailed fills, and any thrown
     * exception becomes (OperationFailed, null).
     */
    private fun createSession(surfaces: ArrayList<Surface>): Pair<EErrorCode, CameraCaptureSession?> {
        val dev = cameraDevice ?: return Pair(EErrorCode.OperationFailed, null)
        if (surfaces.size == 0)
            return Pair(EErrorCode.OperationFailed, null)

        val waitForAsyncResult = WaitForAsyncResult<Pair<EErrorCode, CameraCaptureSession?>>()
        val sessionStateCallback = object : CameraCaptureSession.StateCallback() {
            override fun onConfigured(session: CameraCaptureSession) {
                // Runs on the main executor; the pair filled here is what createSession returns.
                waitForAsyncResult.fill(Pair(EErrorCode.OperationSucceeded, session))
            }

            override fun onConfigureFailed(session: CameraCaptureSession) {
                waitForAsyncResult.fill(Pair(EErrorCode.OperationFailed, null))
            }
        }
        return try {
            val configList =
                ArrayList<OutputConfiguration>()
            for (surf: Surface? in surfaces!!) {
                // A group id of -1 places each surface in no shared surface group.
                configList.add(OutputConfiguration(-1, surf!!))
            }
            // Session state callbacks are delivered on the main thread's executor, not on the
            // background handler.
            val config = SessionConfiguration(
                SessionConfiguration.SESSION_REGULAR,
                configList,
                mContext.mainExecutor,
                sessionStateCallback
            )
            dev.createCaptureSession(config)
            waitForAsyncResult.get()!!
        } catch (ex: Exception) {
            ex.printStackTrace()
            Pair(EErrorCode.OperationFailed, null)
        }
    }

    /**
     * True when the last range's upper bound divided by FRAMERATE_100 is above zero: an upper of
     * 240 gives 2 and true, while an upper of 60 gives 0 and false. Only the last entry is
     * inspected.
     */
    private fun hasHighValueRanges(ranges: Array<Range<Int>>): Boolean {
        if (ranges.isNotEmpty() && ranges.last().upper / FRAMERATE_100 > 0)
            return true
        return false
    }

    /**
     * Looks for a range whose upper bound equals targetFramerate, preferring a fixed range (lower
     * == upper), and otherwise the matching range with the highest lower bound, the earliest one
     * on ties. The Boolean is true only for a fixed match. With nothing matching, the first range
     * comes back with false, and an empty array gives (false, [0, 0]).
     */
    private fun getBestRange(
        ranges: Array<Range<Int>>,
        targetFramerate: Int
    ): Pair<Boolean, Range<Int>> {

        if (ranges.isEmpty())
            return Pair(
                false, Range(
                    0, 0
                )
            )

        var bestRange: Range<Int> = Range(0, 0)
        // ranges.size means no variable-range match has been found yet.
        var bestIdx = ranges.size
        var isPerfectMatch = false
        ranges.forEachIndexed { idx, range ->
            val minFps = range.lower
            val maxFps = range.upper
            if (maxFps != null && targetFramerate == maxFps) {
                if (minFps == maxFps) {
                    bestRange = Range(minFps, maxFps)
                    isPerfectMatch = true
                    // This only moves on to the next range, like continue; later ranges are still
                    // examined.
                    return@forEachIndexed
                } else {
                    if (bestIdx == ranges.size) {
                        bestIdx = idx
                    } else {
                        if (minFps > ranges[bestIdx].lower) {
                            bestIdx = idx
                        }
                    }
                }
            }
        }

        // Example: ranges [15,30], [24,30], [60,60] with target 30 give bestIdx 1 and return
        // (false, [24,30]); adding [30,30] would return (true, [30,30]).
        if (!isPerfectMatch) {
            bestRange = if (bestIdx < ranges.size) ranges[bestIdx] else ranges.first()
        }

        return Pair(isPerfectMatch, bestRange)
    }

    /**
     * Rebuilds the capture session over all valid registered surfaces, starts a repeating
     * record-template request on it, and returns the capture outcome. It runs on renewExecutor.
     * Without an open device it fails, and with no valid surfaces it returns success without
     * touching the current session.
     */
    private fun renewSession(): EErrorCode {
        val device = cameraDevice ?: return EErrorCode.OperationFailed

        val surfaces: java.util.ArrayList<Surface> = iGetSysSurfaces()
        if (surfaces.size == 0) return EErrorCode.OperationSucceeded

        /// Create session
        val (_, session) = createSession(surfaces)
        // Stored even when null, so a failed configuration leaves cameraSession empty and this
        // method returns OperationFailed.
        cameraSession = session
        try {
            if (session != null) {
                /// Create capture request
                val captureRequestBuilder = device.createCaptureRequest(
                    CameraDevice.TEMPLATE_RECORD
                )

                // Set target fps range
                val characteristics = getCameraCharacteristics()
                val ranges =
                    characteristics?.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES)
                var targetFpsRange: Range<Int> = Range(0, 0)
                if (ranges != null) {
                    // When the ranges are high, a fixed FRAMERATE_HIGH_30 range is taken if
                    // present, otherwise getBestRange's choice for FRAMERATE_HIGH_15. For example,
                    // ranges [15,30], [30,30], [240,240] match neither target, so the first range,
                    // [15,30], is used.
                    targetFpsRange = if (hasHighValueRanges(ranges)) {
                        val result = getBestRange(ranges, FRAMERATE_HIGH_30)
                        if (result.first)
                            result.second
                        else
                            getBestRange(ranges, FRAMERATE_HIGH_15).second
                    } else {
                        getBestRange(ranges, FRAMERATE_DEFAULT_30).second
                    }
                }
                // Without reported ranges this is [0, 0]; applyConfig below may replace it with a
                // configured fixed framerate.
                captureRequestBuilder[CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE] =
                    targetFpsRange

                val min = targetFpsRange.lower
                val max = targetFpsRange.upper
                Log.i(
                    "GEMSDK",
                    "CONTROL_AE_TARGET_FPS_RANGE set to min: $min, max: $max"
                )

                /// Add all the surfaces as targets for the request
                for (surfaceAux in surfaces!!) {
                    val sysSurface: Surface = surfaceAux
                    captureRequestBuilder.addTarget(sysSurface)
                }

                /// Apply config
                applyConfig(captureRequestBuilder)

                /// Apply the request
                val waitForAsyncResult =
                    WaitForAsyncResult<EErrorCode>()
                // Each completed frame refreshes mTotalCaptureResult for sendImage. The value this
                // method returns is what these callbacks fill: OperationSucceeded after a
                // completed capture, Error after a failed one.
                val cameraSessionCallback: CameraCaptureSession.CaptureCallback = object :
                    CameraCaptureSession.CaptureCallback() {
                    override fun onCaptureCompleted(
                        session: CameraCaptureSession,
                        request: CaptureRequest,
                        result: TotalCaptureResult
                    ) {
                        mTotalCaptureResult = result
                        waitForAsyncResult.fill(EErrorCode.OperationSucceeded)
                    }

                    override fun onCaptureFailed(
                        session: CameraCaptureSession,
                        request: CaptureRequest,
                        failure: CaptureFailure
                    ) {
                        mTotalCaptureResult = null
                        waitForAsyncResult.fill(EErrorCode.Error)
                        Log.d(
                            "GEMSDK",
                            "CameraSensor onCaptureFailed: $failure"
                        )
                    }
                }
                val repeatRequest = captureRequestBuilder.build()
                // Per-frame callbacks of the repeating request run on the background handler
                // thread.
                session.setRepeatingRequest(
                    repeatRequest,
                    cameraSessionCallback,
                    mBackgroundHandler
                )
                return (waitForAsyncResult.get())!!
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        // Reached on exceptions and when no session could be configured.
        return EErrorCode.OperationFailed
    }

    /**
     * Applies the string map mConfig to the request builder, on top of the target fps range
     * already set. Nothing is set when the builder is null or characteristics are unavailable. A
     * null or empty map, or one holding only the metadata keys width, height and pxformat, just
     * selects CONTROL_MODE_AUTO; any other key switches to the manual settings below.
     */
    private fun applyConfig(captureRequestBuilder: CaptureRequest.Builder?) {
        if (captureRequestBuilder != null) {
            /// Apply config
            val config = mConfig
            val characteristics = getCameraCharacteristics()

            if (characteristics == null) {
                return
            }

            // Helper that sets auto mode
            fun ApplyConfigDoAuto() {
                captureRequestBuilder.apply {
                    set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO)
                }
            }

            if (config != null && config.isNotEmpty()) {

                // These are metadata options, not actually used to configure the camera
                val metaDataKeys = arrayListOf("width", "height", "pxformat")

                // if we only have metadata applied from the map, just do auto mode
                if (config.any { metaDataKeys.contains(it.key) }) {
                    val notMetadataPairs =
                        config.filter { !metaDataKeys.contains(it.key) }
                    if (notMetadataPairs.isEmpty()) {
                        ApplyConfigDoAuto()
                        return
                    }
                }

                // If we get here, the map contains some extra info, other than the size or pixel format
                // Therefore, let's assume it is a config map

                captureRequestBuilder.apply {

                    // turn auto exposure off; it is turned back on below when no exposure is given
                    set(
                        CaptureRequest.CONTROL_AE_MODE,
                        CaptureRequest.CONTROL_AE_MODE_OFF
                    )

                    // set aperture
                    if (config["setMinAperture"] != null) {
                        // Only the key's presence counts: its value is ignored, and the first
                        // aperture the lens lists is applied.
                        val setMaxAperture =
                            characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES)
                        if (setMaxAperture != null && setMaxAperture.isNotEmpty()) {
                            set(
                                CaptureRequest.LENS_APERTURE,
                                setMaxAperture[0]
                            )
                        }
                    }

                    // Autofocus is left as the template sets it when the key is missing, empty or
                    // reads true in any case; any other text, such as false, turns it off.
                    if (config["autoFocusMode"].let { it == null || it.isEmpty() || it.toBoolean() }) {
                        // do nothing
                    } else {
                        set(
                            CaptureRequest.CONTROL_AF_MODE,
                            CaptureRequest.CONTROL_AF_MODE_OFF
                        )
                    }

                    // A non-numeric value throws out of applyConfig, and renewSession then catches
                    // it and returns OperationFailed.
                    config["lensFocusDist"]?.also {
                        if (it.isNotEmpty()) set(
                            CaptureRequest.LENS_FOCUS_DISTANCE,
                            it.toFloat()
                        )
                    }

                    // set framerate
                    config["framerate"]?.also {
                        if (it.isNotEmpty()) {
                            // Parsed as Int, so a value such as 30.5 throws. The value becomes a
                            // fixed [n, n] range, applied only if that exact range is in the
                            // device's list; otherwise the range chosen in renewSession stays.
                            val framerate = it.toInt()
                            // only set fps range if supported
                            val ranges =
                                characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES)
                            val range = Range(
                                framerate, framerate
                            )
                            if (ranges != null && ranges.contains(range)) {
                                set(
                                    CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE,
                                    range
                                )
                            }
                        }
                    } // end of set framerate

                    // set iso
                    config["iso"]?.also {
                        if (it.isNotEmpty()) {
                            val iso = it.toInt()
                            val minIso = config["minIso"]?.let {
                                if (it.isEmpty()) 0 else it.toInt()
                            } ?: 0
                            val maxIso = config["maxIso"]?.let {
                                if (it.isEmpty()) 0 else it.toInt()
                            } ?: 0
                            // Missing or empty bounds count as 0, so with iso 400, minIso 100 and
                            // no maxIso, the check 400 <= 0 fails and no sensitivity is set.
                            if (minIso <= iso && iso <= maxIso)
                                set(CaptureRequest.SENSOR_SENSITIVITY, iso)
                        }
                    } // end of set iso

                    // set exposure
                    config["exposure"].let {
                        // Exposure is in nanoseconds and bounded the same way as iso. An
                        // out-of-range value leaves auto exposure off with no exposure time set,
                        // while a missing or empty key turns auto exposure back on.
                        if (it != null && it.isNotEmpty()) {
                            val exposure = it.toLong()
                            val minExposure = config["minExposure"]?.let {
                                if (it.isEmpty()) 0L else it.toLong()
                            } ?: 0L
                            val maxExposure = config["maxExposure"]?.let {
                                if (it.isEmpty()) 0L else it.toLong()
                            } ?: 0L
                            if (minExposure <= exposure && exposure <= maxExposure) {
                                set(
                                    CaptureRequest.SENSOR_EXPOSURE_TIME,
                                    exposure
                                )
                            }
                        } else {
                            // set auto exposure
                            set(
                                CaptureRequest.CONTROL_AE_MODE,
                                CaptureRequest.CONTROL_AE_MODE_ON
                            )
                        }
                    } // end of set exposure
                }

            } else {
                // set to auto
                ApplyConfigDoAuto()
            }

        }
    }

    /**
     * Preferences are not read here, and opening the device creates no session; sessions come only
     * from renewSession runs queued by surface additions and removals.
     */
    override fun internalStart(preferences: Map<String, String>): EErrorCode {
        return openCamera()
    }

    /**
     * Closing unregisters the availability callback and stops the background thread, while
     * registered surfaces stay in mCustomSurfaces.
     */
    override fun internalStop() {
        closeCamera()
    }

    /**
     * The id is assigned before the wrapper joins the list, so by the time it is in the list it
     * carries its registered id.
     */
    private fun registerSurface(surface: ISurfaceWrapper) {
        // generate id
        surface.mSurfaceID.set(
            counterSurfaceId++
        )

        // add to list
        synchronized(mCustomSurfaces) {
            mCustomSurfaces.add(surface)
        }
    }

    /**
     * The id is reset first, so a wrapper removed here no longer matches its old id even before
     * the list update.
     */
    private fun unregisterSurface(surface: ISurfaceWrapper) {
        // nullify id
        surface.mSurfaceID.set(
            ISurfaceWrapper.INVALID_ID
        )

        // remove from list
        synchronized(mCustomSurfaces) {
            mCustomSurfaces.remove(surface)
        }
    }

    /**
     * Registers the wrapper, queues a session rebuild and returns OperationSucceeded before the
     * rebuild runs, so success here does not mean the camera is streaming to it. An invalid
     * Surface is refused, but a null one passes.
     */
    private fun addSurfaceWrapped(surface: ISurfaceWrapper): EErrorCode {
        try {
            val sysSurface = surface.getSurface()
            if (sysSurface != null && !sysSurface.isValid) {
                // if surface is invalid
                return EErrorCode.OperationFailed
            }

            // search if the same surface exists
            for (surfaceAux in mCustomSurfaces!!) {
                // Matching is by Surface equality, so a second wrapper around the same Surface, or
                // a second one returning null, is treated as already present. It is not registered
                // and its id stays INVALID_ID, which addSurface then returns alongside success.
                if (surfaceAux.getSurface() == surface.getSurface()) {
                    // do nothing, already added
                    return EErrorCode.OperationSucceeded
                }
            }

            // search if that object id exists
            val findSurface = getSurfaceById(
                surface.mSurfaceID.get()
            )
            // A wrapper that is already registered keeps its id and is not added twice.
            if (findSurface != null) {
                // do nothing, already added
                return EErrorCode.OperationSucceeded
            }

            // add
            registerSurface(surface)

            // apply changes
            renewExecutor.submit(Callable { renewSession() })
            return EErrorCode.OperationSucceeded
        } catch (ex: Exception) {
            ex.printStackTrace()
            // Rolls back the registration, so a failed add leaves no entry and resets the id to
            // INVALID_ID.
            unregisterSurface(surface)
            return EErrorCode.OperationFailed
        }
    }

    /**
     * Same as removeSurface, but returns the error code's integer value.
     */
    fun nRemoveSurface(surfaceID: Int): Int {
        return removeSurface(surfaceID).value
    }

    /**
     * Unknown ids, including INVALID_ID, return OperationFailed. On success the wrapper is dropped
     * from the list and a rebuild is queued, and the result is returned before that rebuild runs.
     */
    fun removeSurface(surfaceID: Int): EErrorCode {
        try {
            val surface = getSurfaceById(surfaceID)
                ?: // not found
                return EErrorCode.OperationFailed

            // unregister
            unregisterSurface(surface)

            // apply changes
            renewExecutor.submit(Callable { renewSession() })
            return EErrorCode.OperationSucceeded
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
            return EErrorCode.OperationFailed
        }
    }

    /**
     * Returns the first wrapper carrying that id, or null.
     */
    private fun getSurfaceById(surfaceID: Int): ISurfaceWrapper? {
        return mCustomSurfaces.find { it.mSurfaceID.get() == surfaceID }
    }

    /**
     * Builds a fresh list of the Surfaces to target; wrappers returning null or an invalid Surface
     * are skipped, so the session only gets usable outputs.
     */
    private fun iGetSysSurfaces(): ArrayList<Surface> {
        val surfaces: ArrayList<Surface> = java.util.ArrayList<Surface>()
        synchronized(mCustomSurfaces) {
            for (surfaceAux in mCustomSurfaces!!) {
                val surface: Surface? = surfaceAux.getSurface()
                if (surface != null && surface.isValid()) {
                    surfaces.add(surface)
                }
            }
        }
        return surfaces
    }

    /**
     * Wraps listener in an ImageExtractorSurface of the requested size and format and registers it
     * like any other surface. Returns (error code value, surface id), where the id is INVALID_ID
     * on any failure.
     */
    fun addBufferListener(
        listener: ICameraBufferListener,
        reqWidth: Int,
        reqHeight: Int,
        reqFormat: Int
    ): Pair<Int, Int> {
        var errCode = EErrorCode.OperationFailed
        var surfaceId: Int
        try {
            val format: EImagePixelFormat = try {
                // reqFormat must equal the integer text of one enum value. With no match, first
                // throws, the log line runs, and the null reaches !!, whose exception the outer
                // catch turns into (OperationFailed, INVALID_ID).
                EImagePixelFormat.values().first { it.toString().toInt() == reqFormat }
            } catch (ex: Exception) {
                Log.e(
                    "GEMSDK",
                    "EnumHelp.fromInt ERROR. Type: ${EImagePixelFormat::class}, value: $reqFormat  !!"
                )
                null
            }!!

            // Invoked per frame: builds a fresh settings snapshot and a buffer, then hands both to
            // the listener.
            val sendImage = sendImage@{ image: Image ->

                val actual_width = image.width
                val actual_height = image.height
                // Wall-clock milliseconds taken when the frame is handled, not the Image's own
                // timestamp.
                val timestamp = System.currentTimeMillis()
                val deviceRotation = Util.getDisplayRotationDegree(mContext)

                /// update camera config

                // populate the map with current config
                val info = HashMap(
                    getPreferences()
                )

                // populate from total capture result
                toConfigMap(mTotalCaptureResult, info)

                // populate from characteristics
                toConfigMap(getCameraCharacteristics(), info)

                // info is filled in layers (preferences, then the latest capture result, then
                // characteristics), so a later layer overwrites an earlier layer's keys before
                // updateCameraConfig parses them.
                val cameraConfig = CameraConfigurationKt().also {
                    updateCameraConfig(info, it)

                    // console orientation
                    it.orientation =
                        when (deviceRotation) {
                            0, 90, 180, 270 -> EOrientationType.LandscapeLeft.value
                            else -> EOrientationType.Unknown.value
                        }
                }

                /// On 90 or 180 degrees rotation, the image should be rotated

                // extract the image buffer
                val buffer = when (deviceRotation) {
                    // Only 90 and 180 degrees are rotated natively; every other rotation sends the
                    // image buffer as it is.
                    90 -> ImageConverter.nativeRotateYUV420Degree90(image)
                    180 -> ImageConverter.nativeRotateYUV420Degree180(image)
                    else -> ImageConverter.toByteBuffer(image)
                }

                // Only a 90-degree rotation swaps the dimensions: a 640×480 frame is reported as
                // 480×640.
                if (deviceRotation == 90) {
                    cameraConfig.resWidth = actual_height
                    cameraConfig.resHeight = actual_width
                } else {
                    cameraConfig.resWidth = actual_width
                    cameraConfig.resHeight = actual_height
                }

                // A failed conversion drops this frame, and the listener is not called.
                if (buffer == null) return@sendImage


                // call the callback
                listener.onNewCameraBuffer(
                    timestamp,
                    buffer,
                    cameraConfig.resWidth, // actual_width
                    cameraConfig.resHeight, // actual_height
                    format,
                    EsmCameraConfiguration.produce(cameraConfig)
                )
            }
            val customSurface = ImageExtractorSurface(
                reqWidth,
                reqHeight,
                format.imageFormat,
                sendImage
            )
            errCode = addSurfaceWrapped(customSurface)
            // Read after addSurfaceWrapped, so it is the registered id, or INVALID_ID when
            // registration did not happen.
            surfaceId = customSurface.mSurfaceID.get()
        } catch (ex: Exception) {
            ex.printStackTrace()
            surfaceId = ISurfaceWrapper.INVALID_ID
        }
        return Pair(errCode.value, surfaceId)
    }

    /**
     * Registers a Surface owned by the caller; null or already invalid surfaces are refused before
     * any wrapper is made. Returns (error code value, surface id), and the id is what
     * removeSurface later takes.
     */
    fun addSurface(surface: Surface?): Pair<Int, Int> {
        if (surface == null || !surface.isValid) {
            return Pair(EErrorCode.OperationFailed.value, ISurfaceWrapper.INVALID_ID)
        }
        var errCode: EErrorCode = EErrorCode.OperationFailed
        var surfaceId = ISurfaceWrapper.INVALID_ID
        try {
            // The wrapper keeps returning this Surface; if it becomes invalid later,
            // iGetSysSurfaces leaves it out of the next session.
            val surfaceWrapped: ISurfaceWrapper = object : ISurfaceWrapper() {
                override fun getSurface(): Surface? {
                    return surface
                }
            }
            errCode = addSurfaceWrapped(surfaceWrapped)
            surfaceId = surfaceWrapped.mSurfaceID.get()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return Pair(errCode.value, surfaceId)
    }
}
