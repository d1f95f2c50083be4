package com.lorvonex.sdk.sensordatasource

import com.lorvonex.sdk.sensordatasource.enums.EDataType

/**
 * Matches the vector components of the magnetic field measured.
 *
 * Note: The result is reported with reference to device's x and y axes, that is, the device's orientation at rest.
 */
class MagneticFieldData(data: SenseData) : SenseData(data, EDataType.MagneticField) {
    /*
        Matches the x component of the measured magnetic field.
     */
    val x: Double
        get() = x()

    /**
     * Matches the y component of the measured magnetic field.
     */
    val y: Double
        get() = y()

    /**
     * Matches the z component of the measured magnetic field.
     */
    val z: Double
        get() = z()

    /**
     * x component of the measured magnetic field.
     */
    private external fun x(): Double

    /**
     * Matches the y component of the measured magnetic field.
     */
    private external fun y(): Double

    /**
     * Matches the z component of the measured magnetic field.
     */
    private external fun z(): Double
}
