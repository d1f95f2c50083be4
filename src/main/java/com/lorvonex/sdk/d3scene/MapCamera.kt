/*
 * Wraps a native map camera that keeps no Kotlin-side state. Position, held as a Tuple3d, and
 * orientation, held as a Tuple4d, are read and written through private externals, and scene is
 * fetched from native code on each access. The public externals place the camera from geographic
 * targets and heading, pitch, roll and distance triples. They can also compute a position and
 * orientation into caller-supplied result tuples and return an Int. Because the constructor is
 * private, instances are built by the companion's native factories.
 */
package com.lorvonex.sdk.d3scene

import com.lorvonex.sdk.core.DataBuffer
import com.lorvonex.sdk.core.Tuple3d
import com.lorvonex.sdk.core.Tuple4d
import com.lorvonex.sdk.places.Coordinates
import com.lorvonex.sdk.util.GemNativeObj

class MapCamera private constructor(address: Long) : GemNativeObj(address) {
    var position: Tuple3d?
        get() = position()
        set(value) {
            nSetPosition(value)
        }

    var orientation: Tuple4d?
        get() = orientation()
        set(value) {
            nSetOrientation(value)
        }
    /**
     * Read-only and non-null in Kotlin; each access calls the native scene() again.
     */
    val scene: MapScene
        get() = scene()
    /**
     * restoreCameraState accepts a DataBuffer, such as the one saveCameraState returns, and passes
     * back an Int from native code.
     */
    external fun restoreCameraState(buff: DataBuffer?): Int
    external fun saveCameraState(): DataBuffer?
    
    external fun setCameraTargetCentered(
        targetLonLatDegAltMeters: Coordinates?, cameraHeadingPitchDegDistanceMeters: Tuple3d?
    )

    external fun setCameraRelativeToCenteredTarget(
        targetLonLatDegAltMeters: Coordinates?, targetHeadingPitchRollDeg: Tuple3d?,
        cameraHeadingPitchDegDistanceMeters: Tuple3d?
    )

    /**
     * Like every generate function here, this takes resultPosition and resultOrientation as
     * arguments rather than returning them, and passes both to native code along with the inputs.
     */
    external fun generatePositionAndOrientationWithHeading(
        lonLatDegAltMeters: Coordinates?, headingPitchRollDeg: Tuple3d?,
        resultPosition: Tuple3d?, resultOrientation: Tuple4d?
    ): Int

    external fun generatePositionAndOrientationTargetCentered(
        targetLonLatDegAltMeters: Coordinates?, cameraHeadingPitchDegDistanceMeters: Tuple3d?,
        resultPosition: Tuple3d?, resultOrientation: Tuple4d?
    ): Int

    external fun setCameraRelativeToTarget(
        targetLonLatDegAltMeters: Coordinates?, targetHeadingPitchRollDeg: Tuple3d?,
        cameraHeadingPitchDegDistanceMeters: Tuple3d?, cameraHeadingPitchRollDeg: Tuple3d?
    )

    external fun setCameraOrientation(headingPitchRollDeg: Tuple3d?)
    external fun setCameraPosition(lonLatDegAltMeters: Coordinates?)
    external fun generatePositionAndOrientation(
        lonLatDegAltMeters: Coordinates?, resultPosition: Tuple3d?, resultOrientation: Tuple4d?
    ): Int

    external fun generatePositionAndOrientationRelativeToTarget(
        targetLonLatDegAltMeters: Coordinates?, targetHeadingPitchRollDeg: Tuple3d?,
        cameraHeadingPitchDegDistanceMeters: Tuple3d?, cameraHeadingPitchRollDeg: Tuple3d?,
        resultPosition: Tuple3d?, resultOrientation: Tuple4d?
    ): Int

    external fun generatePositionAndOrientationRelativeToCenteredTarget(
        targetLonLatDegAltMeters: Coordinates?, targetHeadingPitchRollDeg: Tuple3d?,
        cameraHeadingPitchDegDistanceMeters: Tuple3d?, resultPosition: Tuple3d?, resultOrientation: Tuple4d?
    ): Int

    private external fun position(): Tuple3d?
    private external fun nSetPosition(pos: Tuple3d?)
    private external fun orientation(): Tuple4d?
    private external fun nSetOrientation(orientation: Tuple4d?)

    override external fun releaseNative(address: Long)

    private external fun scene(): MapScene

    companion object {
        /**
         * produce creates a camera for a scene, and produceWithPos also takes an initial position
         * and orientation; both may return null.
         */
        external fun produce(scene: MapScene?): MapCamera?
        external fun produceWithPos(
            cameraPosition: Tuple3d?, cameraOrientation: Tuple4d?, scene: MapScene?
        ): MapCamera?
    }
}
