package com.lorvonex.sdk.d3scene

import android.util.Log
import com.lorvonex.sdk.core.XyF
import com.lorvonex.sdk.util.GemNativeObj

/**
 * This class represents a list of settings/preferences that can be applied to a map in FollowPosition mode.
 */
class FollowPositionPreferences private constructor(nativeRef: Long, isRef: Boolean) :
    GemNativeObj(nativeRef, isRef) {

    /**
     * Returns the duration, in seconds, before the navigation maneuver to be presented.
     */
    var timeBeforeTurnPresentation: Int
        /**
         * JvmName keeps the Java accessor names stable for callers.
         */
        @JvmName("getTimeBeforeTurnPresentation")
        get() = timeBeforeTurnPresentation()
        @JvmName("setTimeBeforeTurnPresentation")
        set(seconds) {
            // Seconds go to native code unchanged. No range or sign check is made here.
            nSetTimeBeforeTurnPresentation(seconds)
        }

    private external fun timeBeforeTurnPresentation(): Int

    private external fun nSetTimeBeforeTurnPresentation(seconds: Int)

    /**
     * Returns the ratio of the center of the screen drawing area to the center of the map view.
     */
    /**
     * Sets the camera focus.
     */
    var cameraFocus: XyF?
        @JvmName("getCameraFocus")
        get() = cameraFocus()
        @JvmName("setCameraFocus")
        set(cameraFocus) {
            // Null is passed through to native code as is. The getter may likewise return null.
            nSetCameraFocus(cameraFocus)
        }

    private external fun cameraFocus(): XyF?

    private external fun nSetCameraFocus(cameraFocus: XyF?)

    /**
     * Returns whether touch events are allowed.
     */
    /**
     * Sets the touch events allowed.
     */
    var touchHandlerExitAllow: Boolean
        @JvmName("getTouchHandlerExitAllow")
        get() = touchHandlerExitAllow()
        @JvmName("setTouchHandlerExitAllow")
        set(allow) {
            // The flag is forwarded directly. Reading it back always queries native code.
            nSetTouchHandlerExitAllow(allow)
        }

    private external fun touchHandlerExitAllow(): Boolean

    private external fun nSetTouchHandlerExitAllow(allow: Boolean)

    /**
     * Gets the limits for the horizontal angle of the camera.
     */
    /**
     * Sets the modification horizontal angles limits.
     */
    var touchHandlerModifyHorizontalAngleLimits: Pair<Double, Double>?
        @JvmName("getTouchHandlerModifyHorizontalAngleLimits")
        get() = touchHandlerModifyHorizontalAngleLimits()
        @JvmName("setTouchHandlerModifyHorizontalAngleLimits")
        set(limits) {
            // The pair, or null, is forwarded unchanged. Nothing here checks that first is not
            // greater than second.
            nSetTouchHandlerModifyHorizontalAngleLimits(limits)
        }

    private external fun touchHandlerModifyHorizontalAngleLimits(): Pair<Double, Double>?

    private external fun nSetTouchHandlerModifyHorizontalAngleLimits(limits: Pair<Double, Double>?)

    /**
     * Gets the limits for the vertical angle of the camera.
     */
    /**
     * Sets the modification vertical angles limits.
     */
    var touchHandlerModifyVerticalAngleLimits: Pair<Double, Double>?
        @JvmName("getTouchHandlerModifyVerticalAngleLimits")
        get() = touchHandlerModifyVerticalAngleLimits()
        @JvmName("setTouchHandlerModifyVerticalAngleLimits")
        set(limits) {
            // Like the horizontal limits, the pair is forwarded as given, with no ordering check.
            nSetTouchHandlerModifyVerticalAngleLimits(limits)
        }

    private external fun touchHandlerModifyVerticalAngleLimits(): Pair<Double, Double>?

    private external fun nSetTouchHandlerModifyVerticalAngleLimits(limits: Pair<Double, Double>?)

    /**
     * Gets the limits for distance from the camera to the map.
     */
    /**
     * Sets the modification distance limits.
     */
    var touchHandlerModifyDistanceLimits: Pair<Double, Double>?
        @JvmName("getTouchHandlerModifyDistanceLimits")
        get() = touchHandlerModifyDistanceLimits()
        @JvmName("setTouchHandlerModifyDistanceLimits")
        set(limits) {
            // Distance limits are forwarded unchanged. Null is passed through too.
            nSetTouchHandlerModifyDistanceLimits(limits)
        }

    private external fun touchHandlerModifyDistanceLimits(): Pair<Double, Double>?

    private external fun nSetTouchHandlerModifyDistanceLimits(limits: Pair<Double, Double>?)

    /**
     * Sets camera perspective to one from available enum values.
     * @param perspective the camera perspective.
     * @param animation the animation used.
     */
    fun setPerspective(
        perspective: EMapViewPerspective, animation: Animation? = null
    ) {
        // The perspective is sent as its integer value field. A null animation is passed through
        // to native code.
        nSetPerspective(perspective.value, animation)
    }

    /**
     * Gets camera perspective to one from available enum values.
     */
    val perspective: EMapViewPerspective
        @JvmName("getPerspective")
        get() {
            // The value is queried from native code on every read.
            val value = perspective()
            // Finds the constant whose string form equals the native value.
            val result: EMapViewPerspective? = try {
                // Either no match or a non-numeric string form throws, and both are caught below.
                EMapViewPerspective.values().first { it.toString().toInt() == value }
            } catch (e: Exception) {
                Log.e(
                    "GEMSDK",
                    "EnumHelp.fromInt ERROR. Type: ${EMapViewPerspective::class}, value: $value  !!"
                )
                null
            }
            // An unmatched value is logged and then this line throws NullPointerException, so the
            // property never yields null.
            return result!!
        }

    private external fun perspective(): Int

    /**
     * Sets the perspective to one from available enum values.
     * @param perspective the camera perspective
     * @param animation the animation used
     */
    private external fun nSetPerspective(perspective: Int, animation: Animation?)

    /**
     * Gets the view angle for the camera.
     */
    var viewAngle: Double = 0.0
        get() = viewAngle()
        /**
         * The getter always asks native code, so the 0.0 initializer and this private setter never
         * change what callers see. Use setViewAngle to change the angle.
         */
        private set

    /**
     * Set the viewing angle of the camera.
     * @param value the camera angle
     * @param animated is true if the transition is animated
     */
    external fun setViewAngle(
        value: Double, animated: Boolean = false
    )

    private external fun viewAngle(): Double

    /**
     * Gets the zoom level.
     */
    val zoomLevel: Int
        @JvmName("getZoomLevel")
        get() = zoomLevel()

    private external fun zoomLevel(): Int

    /**
     * Sets the zoom level.
     * @param zoomLevel the zoom level
     * @param duration the duration of the transition
     */
    external fun setZoomLevel(zoomLevel: Int, duration: Int = 0): Int

    /**
     * Sets the map rotation mode with the given angle.
     * @param mode the map rotation mode.
     * @param angle the angle of the active map rotation mode.
     * @see FollowPositionPreferences for further details.
     */
    fun setMapRotationMode(
        mode: EFollowPositionMapRotationMode, angle: Double = 0.0, objectFollowMap: Boolean = true
    ) {
        // The angle defaults to 0.0 and objectFollowMap to true. The mode crosses JNI as its
        // integer value field.
        nSetMapRotationMode(mode.value, angle, objectFollowMap)
    }

    private external fun nSetMapRotationMode(mode: Int, angle: Double, objectFollowMap: Boolean)

    /**
     * Returns the active map rotation mode and the corresponding angle.
     * @return [Pair]<[EFollowPositionMapRotationMode], Double>, the active map rotation mode and the corresponding angle
     */
    val mapRotationMode: Pair<EFollowPositionMapRotationMode, Double>?
        @JvmName("getMapRotationMode")
        get() {
            // A null from native code becomes a null result without an enum lookup.
            val obj = mapRotationMode()

            return if (obj == null) {
                null
            } else {
                val value = obj.first
                // Finds the constant whose string form equals the native value.
                val mode: EFollowPositionMapRotationMode? = try {
                    // The first element of the pair is matched to a mode constant through its
                    // numeric string form.
                    EFollowPositionMapRotationMode.values().first { it.toString().toInt() == value }
                } catch (e: Exception) {
                    Log.e(
                        "GEMSDK",
                        "EnumHelp.fromInt ERROR. Type: ${EFollowPositionMapRotationMode::class}, value: $value  !!"
                    )
                    null
                }
                // The angle is copied unchanged. An unmatched mode was logged above, and this line
                // then throws NullPointerException.
                Pair(mode!!, obj.second)
            }
        }

    private external fun mapRotationMode(): Pair<Int, Double>?

    external fun isTrackObjectFollowingMapRotation(): Boolean

    /**
     * Returns the visibility of the accuracy circle drawn over the [MapView].
     */
    /**
     * Makes the accuracy circle visible on the map
     */
    var accuracyCircleVisible: Boolean
        @JvmName("getAccuracyCircleVisible")
        get() = accuracyCircleVisible()
        @JvmName("setAccuracyCircleVisible")
        set(visible) {
            nSetAccuracyCircleVisible(visible)
        }

    private external fun accuracyCircleVisible(): Boolean

    private external fun nSetAccuracyCircleVisible(visible: Boolean)

    var touchHandlerModifyPersistent: Boolean
        @JvmName("getTouchHandlerModifyPersistent")
        get() = touchHandlerModifyPersistent()
        @JvmName("setTouchHandlerModifyPersistent")
        set(value) {
            // The value is forwarded directly, and every read of this property queries native
            // code.
            nSetTouchHandlerModifyPersistent(value)
        }

    private external fun touchHandlerModifyPersistent(): Boolean

    private external fun nSetTouchHandlerModifyPersistent(value: Boolean)

    /**
     * This frees the native preferences object at the given address.
     */
    override protected external fun releaseNative(address: Long)
}
