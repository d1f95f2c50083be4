/*
 * Copies a CameraConfigurationKt into a native engine object. produce hands the GpNativeObj
 * constructor a lambda that calls nativeAlloc with the config's nineteen values. The base class
 * receives the Long that nativeAlloc returns. Freeing happens in native code through
 * releaseNative.
 */
package com.lorvonex.datatypes

import com.lorvonex.internal.GpNativeObj
import com.lorvonex.sensors.CameraConfigurationKt

/**
 * The engine's copy of a camera configuration (field of view, resolution, exposure, ISO, focal
 * lengths and sensor size), built from a CameraConfigurationKt.
 */
class EsmCameraConfiguration private constructor(allocator: () -> Long) : GpNativeObj(allocator) {

    override external fun releaseNative(address: Long)

    companion object {
        // The constructor is private, so produce is the only way to build one.
        fun produce(config: CameraConfigurationKt) = EsmCameraConfiguration {
            with(config) {
                // The order must match nativeAlloc exactly. Same-typed neighbours (e.g.
                // minExposure and maxExposure) would still compile if swapped, but would carry
                // each other's values.
                nativeAlloc(
                    horizontalFOV, verticalFOV, resWidth, resHeight, orientation, framerate, autoFocusModeEnabled,
                    exposure, minExposure, maxExposure, exposureTargetOffset, isoValue, minIso, maxIso,
                    focalLengthHorizontal, focalLengthVertical, focalLengthMinimum, physicalSensorWidth, physicalSensorHeight
                )
            }
        }

        private external fun nativeAlloc(
            horizontalFOV: Double, verticalFOV: Double, resWidth: Int, resHeight: Int, orientation: Int, framerate: Double,
            autoFocusModeEnabled: Boolean, exposure: Double, minExposure: Double, maxExposure: Double,
            exposureTargetOffset: Double, isoValue: Double, minIso: Double, maxIso: Double,
            focalLengthHorizontal: Float, focalLengthVertical: Float, focalLengthMinimum: Float,
            physicalSensorWidth: Float, physicalSensorHeight: Float
        ): Long
    }
}
