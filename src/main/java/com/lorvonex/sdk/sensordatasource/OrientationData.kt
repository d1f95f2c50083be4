/*
 * Exposes a device's orientation and face direction. Each getter fetches a native integer on every
 * read and maps it to a nested enum with EnumHelp.fromInt.
 */
package com.lorvonex.sdk.sensordatasource

import com.lorvonex.sdk.sensordatasource.enums.EDataType
import com.lorvonex.sdk.util.EnumHelp

/**
 * Returns data about the device orientation.
 */
class OrientationData(data: SenseData) : SenseData(data, EDataType.Orientation) {

    /**
     * Nothing is cached, so each access calls into native code again. For example, a native 3 maps
     * to LandscapeLeft.
     */
    val deviceOrientation: EOrientationType get() = EnumHelp.fromInt<EOrientationType>(nGetDeviceOrientation())
    val faceType: EFaceType get() = EnumHelp.fromInt<EFaceType>(nGetFaceType())

    private external fun nGetDeviceOrientation(): Int
    private external fun nGetFaceType(): Int

    /**
     * The value fields match the native integer codes. toString returns that number, such as "2"
     * for FaceDown, not the constant name.
     */
    enum class EFaceType(val value: Int) {
        Unknown(0),
        FaceUp(1),
        FaceDown(2);

        override fun toString() = "$value"
    }

    enum class EOrientationType(val value: Int) {
        /**
         * Unknown.
         */
        Unknown(0),

        /**
         * Portrait.
         */
        Portrait(1),

        /**
         * UpsideDown.
         */
        UpsideDown(2),

        /**
         * LandscapeLeft.
         */
        LandscapeLeft(3),

        /**
         * LandscapeRight.
         */
        LandscapeRight(4);

        override fun toString() = "$value"
    }
}
