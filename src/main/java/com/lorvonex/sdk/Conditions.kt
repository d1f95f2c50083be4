package com.lorvonex.sdk

import com.lorvonex.sdk.core.Image
import com.lorvonex.sdk.core.Time
import com.lorvonex.sdk.util.EnumHelp
import com.lorvonex.sdk.util.GemNativeObj
import java.util.ArrayList

/** A Conditions object contains information about the weather and forecasted weather conditions. */
class Conditions private constructor(address: Long) : GemNativeObj(address) {

    /** Returns the type of weather (current or forecast). */
    val type: String get() = type()

    /** Returns the time of the weather condition. */
    val timestamp: Time get() = timestamp()

    /** Returns the depiction image of weather. */
    val image: Image get() = image()

    /** Returns the weather condition description. */
    val description: String get() = description()

    /** Returns the daylight. */
    val daylight: EDaylight get() = EnumHelp.fromInt<EDaylight>(nDaylight())

    /** Returns the weather condition parameters. */
    val parameters: ArrayList<WeatherParameter> get() = parameters()

    /**
     * Every property getter above calls its native function on each read, so repeated reads cross
     * into native code each time.
     */
    private external fun type(): String

    private external fun timestamp(): Time

    private external fun image(): Image

    private external fun description(): String

    /**
     * Raw native value; the daylight property maps it to EDaylight through EnumHelp.fromInt.
     */
    private external fun nDaylight(): Int

    private external fun parameters(): ArrayList<WeatherParameter>

    override external fun releaseNative(address: Long)

}
