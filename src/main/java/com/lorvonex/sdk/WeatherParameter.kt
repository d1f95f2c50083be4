package com.lorvonex.sdk

import com.lorvonex.sdk.util.GemNativeObj

/** A WeatherParameter object contains details of various weather parameters of a corresponding weather condition. */
class WeatherParameter private constructor(address: Long) : GemNativeObj(address) {

    /** Returns the type of the weather parameter. */
    val type: String get() = type()

    /** Returns the value of the weather parameter. */
    val value: Double get() = value()

    /** Returns the name of the weather parameter. */
    val name: String get() = name()

    /** Returns the unit of the weather parameter. */
    val unit: String get() = unit()

    private external fun type(): String

    /**
     * The number alone carries no unit; read it together with unit and type.
     */
    private external fun value(): Double

    private external fun name(): String

    private external fun unit(): String

    override external fun releaseNative(address: Long)

}
