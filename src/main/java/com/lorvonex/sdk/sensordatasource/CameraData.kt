package com.lorvonex.sdk.sensordatasource

import android.graphics.Bitmap
import com.lorvonex.sdk.core.enums.EDirectBufferType
import com.lorvonex.sdk.core.enums.EImagePixelFormat
import com.lorvonex.sdk.d3scene.IBitmap
import com.lorvonex.sdk.sensordatasource.enums.EDataType
import com.lorvonex.sdk.util.EnumHelp
import com.lorvonex.sdk.util.GemNativeObj
import com.lorvonex.sdk.util.ImageConverter
import java.nio.ByteBuffer

/**
 * Sensor sample of type Camera: one or more frames plus the configuration that describes their
 * layout.
 */
class CameraData : SenseData {
    /**
     * Private, so instances come only from the recasting constructor below, the companion produce,
     * or the native layer.
     */
    private constructor(address: Long) : super(address)

    /**
     * class for configuring camera data
     */
    class CameraConfiguration : GemNativeObj {

        // Public no-argument form; callers can then fill each field one by one through the
        // properties below.
        constructor() : super()

        /** @suppress */
        private constructor(address: Long) : super(address)

        /** frame width in pixels */
        var frameWidth: Int
            get() = frameWidth()
            set(value) = nSetFrameWidth(value)

        /** frame height in pixels */
        var frameHeight: Int
            get() = frameHeight()
            set(value) = nSetFrameHeight(value)

        /** pixel format */
        var pixelFormat: EImagePixelFormat
            get() = EnumHelp.fromInt(nPixelFormat())
            set(value) = nSetPixelFormat(value.value)

        /** orientation */
        var orientation: OrientationData.EOrientationType
            get() = EnumHelp.fromInt(orientation())
            set(value) = nSetOrientation(value.value)

        /** measurement unit: frame per second */
        var frameRate: Double
            get() = frameRate()
            set(value) = nSetFrameRate(value)

        /** the horizontal field of view in degrees */
        var horizontalFOV: Double
            get() = horizontalFOV()
            set(value) = nSetHorizontalFOV(value)

        /** the vertical field of view in degrees */
        var verticalFOV: Double
            get() = verticalFOV()
            set(value) = nSetVerticalFOV(value)

        /** the horizontal component of the camera's focal length */
        var focalLengthHorizontal: Double
            get() = focalLengthHorizontal()
            set(value) = nSetFocalLengthHorizontal(value)

        /** the vertical component of the camera's focal length */
        var focalLengthVertical: Double
            get() = focalLengthVertical()
            set(value) = nSetFocalLengthVertical(value)

        /** the minimum focal length of the camera */
        var focalLengthMinimum: Double
            get() = focalLengthMinimum()
            set(value) = nSetFocalLengthMinimum(value)

        /** the width of the camera sensor */
        var physicalSensorWidth: Double
            get() = physicalSensorWidth()
            set(value) = nSetPhysicalSensorWidth(value)

        /** the height of the camera sensor */
        var physicalSensorHeight: Double
            get() = physicalSensorHeight()
            set(value) = nSetPhysicalSensorHeight(value)

        /** the exposure value of sensor */
        var exposure: Double
            get() = exposure()
            set(value) = nSetExposure(value)

        /** the minim exposure value of sensor */
        var minExposure: Double
            get() = minExposure()
            set(value) = nSetMinExposure(value)

        /** the maximum exposure value of sensor */
        var maxExposure: Double
            get() = maxExposure()
            set(value) = nSetMaxExposure(value)

        /** the exposure target value offset */
        var exposureTargetOffset: Double
            get() = exposureTargetOffset()
            set(value) = nSetExposureTargetOffset(value)

        /** the iso value of sensor */
        var isoValue: Double
            get() = isoValue()
            set(value) = nSetIsoValue(value)

        /** the minim iso value of sensor */
        var minIso: Double
            get() = minIso()
            set(value) = nSetMinIso(value)

        /** the maximum iso value of sensor */
        var maxIso: Double
            get() = maxIso()
            set(value) = nSetMaxIso(value)

        // Every property above is a thin pass-through to these natives. Nothing is cached on the
        // Kotlin side, so each read or write reaches the native object.
        private external fun exposure(): Double

        private external fun exposureTargetOffset(): Double

        private external fun focalLengthHorizontal(): Double

        private external fun focalLengthMinimum(): Double

        private external fun focalLengthVertical(): Double

        private external fun frameHeight(): Int

        private external fun frameRate(): Double

        private external fun frameWidth(): Int

        private external fun horizontalFOV(): Double

        private external fun isoValue(): Double

        private external fun maxExposure(): Double

        private external fun maxIso(): Double

        private external fun minExposure(): Double

        private external fun minIso(): Double

        // Raw enum integer. The pixelFormat property converts it with EnumHelp.fromInt, and the
        // setter sends value.value back.
        private external fun nPixelFormat(): Int

        private external fun nSetExposure(value: Double)

        private external fun nSetExposureTargetOffset(value: Double)

        private external fun nSetFocalLengthHorizontal(value: Double)

        private external fun nSetFocalLengthMinimum(value: Double)

        private external fun nSetFocalLengthVertical(value: Double)

        private external fun nSetFrameHeight(value: Int)

        private external fun nSetFrameRate(value: Double)

        private external fun nSetFrameWidth(value: Int)

        private external fun nSetHorizontalFOV(value: Double)

        private external fun nSetIsoValue(value: Double)

        private external fun nSetMaxExposure(value: Double)

        private external fun nSetMaxIso(value: Double)

        private external fun nSetMinExposure(value: Double)

        private external fun nSetMinIso(value: Double)

        // Orientation crosses the boundary as the enum's integer value, like the pixel format.
        private external fun nSetOrientation(value: Int)

        private external fun nSetPhysicalSensorHeight(value: Double)

        private external fun nSetPhysicalSensorWidth(value: Double)

        private external fun nSetPixelFormat(value: Int)

        private external fun nSetVerticalFOV(value: Double)

        private external fun orientation(): Int

        private external fun physicalSensorHeight(): Double

        private external fun physicalSensorWidth(): Double

        private external fun verticalFOV(): Double

        /** @suppress */
        override external fun nativeAlloc(): Long

        /** @suppress */
        override external fun releaseNative(address: Long)

        // Factory with every argument defaulted. A bare produce() gives a configuration with zero
        // sizes, zero rates and ranges, Unknown pixel format and LandscapeLeft orientation.
        companion object {
            /**
             * produce an instance
             *
             * @param frameWidth the frame width in pixels
             * @param frameHeight the frame height in pixels
             * @param pixelFormat the pixel format
             * @param orientation the orientation of the camera
             * @param frameRate the frame rate in frames per second
             * @param horizontalFOV the horizontal field of view in degrees
             * @param verticalFOV the vertical field of view in degrees
             * @param focalLengthHorizontal the horizontal component of the camera's focal length
             * @param focalLengthVertical the vertical component of the camera's focal length
             * @param focalLengthMinimum the minimum focal length of the camera
             * @param physicalSensorWidth the width of the camera sensor
             * @param physicalSensorHeight the height of the camera sensor
             * @param exposure the exposure value of sensor
             * @param minExposure the minim exposure value of sensor
             * @param maxExposure the maximum exposure value of sensor
             * @param exposureTargetOffset the exposure target value offset
             * @param isoValue the iso value of sensor
             * @param minIso the minim iso value of sensor
             * @param maxIso the maximum iso value of sensor
             *
             * @return the produced object, or null
             */
            fun produce(
                    frameWidth: Int = 0,
                    frameHeight: Int = 0,
                    pixelFormat: EImagePixelFormat = EImagePixelFormat.Unknown,
                    orientation: OrientationData.EOrientationType = OrientationData.EOrientationType.LandscapeLeft,
                    frameRate: Double = 0.0,
                    horizontalFOV: Double = 0.0,
                    verticalFOV: Double = 0.0,
                    focalLengthHorizontal: Double = 0.0,
                    focalLengthVertical: Double = 0.0,
                    focalLengthMinimum: Double = 0.0,
                    physicalSensorWidth: Double = 0.0,
                    physicalSensorHeight: Double = 0.0,
                    exposure: Double = 0.0,
                    minExposure: Double = 0.0,
                    maxExposure: Double = 0.0,
                    exposureTargetOffset: Double = 0.0,
                    isoValue: Double = 0.0,
                    minIso: Double = 0.0,
                    maxIso: Double = 0.0
            ) : CameraConfiguration? {
                // Arguments are positional and most are Double, so swapping two of them still
                // compiles. The order must match nProduce exactly. Enums are passed as their
                // integer value.
                return nProduce(
                        frameWidth, frameHeight, pixelFormat.value, orientation.value, frameRate, horizontalFOV, verticalFOV,
                        focalLengthHorizontal, focalLengthVertical, focalLengthMinimum, physicalSensorWidth,
                        physicalSensorHeight, exposure, minExposure, maxExposure, exposureTargetOffset, isoValue, minIso,
                        maxIso
                )
            }

            // This signature is bound to native code. Changing a parameter's type, count or order
            // breaks that binding. A null result is passed on unchanged to the caller of produce.
            private external fun nProduce(
                    frameWidth: Int, frameHeight: Int, pixelFormat: Int, orientation: Int, frameRate: Double,
                    horizontalFOV: Double, verticalFOV: Double, focalLengthHorizontal: Double,
                    focalLengthVertical: Double, focalLengthMinimum: Double, physicalSensorWidth: Double,
                    physicalSensorHeight: Double, exposure: Double, minExposure: Double, maxExposure: Double,
                    exposureTargetOffset: Double, isoValue: Double, minIso: Double, maxIso: Double
            ) : CameraConfiguration?
        }
    }

    /**
     * @param data the object to recast
     */
    constructor(data: SenseData) : super(data, EDataType.Camera)

    /**
     * get the configuration for this instance
     *
     * an instance can represent one or more frames, in the formats specified by {@link CameraConfiguration}
     */
    val cameraConfiguration: CameraConfiguration?
        get() = cameraConfiguration()

    /**
     * get the direct buffer for the frame
     */
    val directBuffer: ByteBuffer
        get() = directBuffer()

    /**
     * Returns a fresh wrapper on every call. The property does not cache it.
     */
    private external fun cameraConfiguration(): CameraConfiguration?

    private external fun directBuffer(): ByteBuffer

    /**
     * @return data as an {@link IBitmap}, or null
     */
    external fun asBitmap(): IBitmap?

    /**
     * @return data as a system {@link android.graphics.Bitmap}, or null
     */
    fun asSysBitmap(): Bitmap? {
        // Copied into a local so the native getter runs once, and so the null check can
        // smart-cast. A property with a custom getter cannot be smart-cast.
        val cameraConfiguration = cameraConfiguration
        // Without a configuration the frame layout is unknown. The buffer is then never touched,
        // and the result is null.
        if (cameraConfiguration == null)
            return null

        // Each of these is a separate native read. They are taken once, here, and passed together
        // to the converter.
        val frameWidth = cameraConfiguration.frameWidth
        val frameHeight = cameraConfiguration.frameHeight
        val format = cameraConfiguration.pixelFormat

        // Width, height and format must describe the bytes in directBuffer. The converter has no
        // other source for the frame layout.
        return ImageConverter.asBitmap(format, directBuffer, frameWidth, frameHeight)
    }

    /**
     * Wraps an already filled buffer as a camera sample.
     */
    companion object {
        /**
         * @param acquisitionTimestamp the timestamp of the data
         * @param cameraConfiguration the configuration for this sample
         * @param directBufferType the direct buffer type
         * @param buffer the direct byte buffer of the sensor data
         * @param bufferSize the size of the direct buffer in bytes
         * @param allowReleaseBuffer {@code true} to allow the release of the buffer direct memory
         *
         * @return the produced object, or null
         */
        fun produce(
                acquisitionTimestamp: Long,
                cameraConfiguration: CameraConfiguration,
                directBufferType: EDirectBufferType,
                buffer: ByteBuffer,
                bufferSize: Int,
                allowReleaseBuffer: Boolean
        ) : CameraData? {
            // bufferSize is passed as given and is not derived from buffer.capacity() here. The
            // caller keeps the two consistent. The buffer type crosses as its integer value.
            return nProduce(
                    acquisitionTimestamp, cameraConfiguration, directBufferType.value, buffer, bufferSize,
                    allowReleaseBuffer
            )
        }

        /**
         * This signature is bound to native code. Keep the parameter types and order unchanged.
         */
        private external fun nProduce(
                acquisitionTimestamp: Long,
                cameraConfiguration: CameraConfiguration,
                directBufferType: Int,
                buffer: ByteBuffer,
                bufferSize: Int,
                allowReleaseBuffer: Boolean
        ) : CameraData?
    }
}
