package com.lorvonex.sensors.core

import com.lorvonex.datatypes.EsmCameraConfiguration
import com.lorvonex.internal.GpNativeObj
import com.lorvonex.sdk.core.enums.EImagePixelFormat
import java.nio.ByteBuffer

/**
 * The engine's listener for camera frames (CameraSensor.addBufferListener): each frame goes to
 * the engine with its size, pixel format and the camera configuration it was taken with.
 */
class ICameraBufferListener private constructor(address: Long) : GpNativeObj(address) {

    fun onNewCameraBuffer(
        timestamp: Long,
        buffer: ByteBuffer,
        width: Int,
        height: Int,
        format: EImagePixelFormat,
        configuration: EsmCameraConfiguration
    ) = nOnNewCameraBuffer(timestamp, buffer, width, height, format.value, configuration)

    private external fun nOnNewCameraBuffer(
        timestamp: Long, buffer: ByteBuffer, width: Int, height: Int, format: Int, configuration: EsmCameraConfiguration
    )

    override external fun releaseNative(address: Long)
}
