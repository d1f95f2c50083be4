/*
 * Holds a mutable set of camera parameters: field of view, resolution, orientation, frame rate,
 * focus mode, exposure and ISO with their ranges, focal lengths and physical sensor size.
 */
package com.lorvonex.sensors

/**
 * Every field defaults to zero or false, so an instance can be built with no arguments and filled
 * in afterwards; being a data class, it compares and copies by these values.
 */
data class CameraConfigurationKt(
        var horizontalFOV: Double = 0.0,
        var verticalFOV: Double = 0.0,
        var resWidth: Int = 0,
        var resHeight: Int = 0,
        var orientation: Int = 0,
        var framerate: Double = 0.0,
        var autoFocusModeEnabled: Boolean = false,
        var exposure: Double = 0.0,
        var minExposure: Double = 0.0,
        var maxExposure: Double = 0.0,
        var exposureTargetOffset: Double = 0.0,
        var isoValue: Double = 0.0,
        var minIso: Double = 0.0,
        var maxIso: Double = 0.0,
        var focalLengthHorizontal: Float = 0F,
        var focalLengthVertical: Float = 0F,
        var focalLengthMinimum: Float = 0F,
        var physicalSensorWidth: Float = 0F,
        var physicalSensorHeight: Float = 0F
)
