package com.lorvonex.sdk.sensordatasource

import android.util.Log
import com.lorvonex.sdk.sensordatasource.enums.EDataType

/**
 * Sense data that contains temperature information about the device which records it.
 *
 * @constructor Construct a new TemperatureData object from a [SenseData] object.
 *
 *  @param data the [SenseData] used for obtaining a [TemperatureData] object.
 */
@Suppress("unused")
class TemperatureData : SenseData {

    private constructor(address: Long) : super(address)

    /**
     * Only Temperature data is shared. Other types leave the object built from 0L.
     */
    constructor(data: SenseData) : super(data, EDataType.Temperature)

    /**
     * Device temperature level, as being reported by the underlying
     * Android OS.
     */
    enum class ELevel(val value: Int) {
        Unknown(0),
        Normal(1),
        Fair(2),
        Serious(3),
        Critical(4),
        ShuttingDown(5);

        // Returns the numeric code, which temperatureLevel parses back to Int for its lookup.
        // Changing it breaks that getter.
        override fun toString() = value.toString()
    }

    /**
     * Temperature expressed in degrees Celsius.
     */
    val temperatureDegrees: Double
        get() = temperatureDegrees()

    private external fun temperatureDegrees(): Double

    /**
     * Level, as being reported by the Android OS
     */
    val temperatureLevel: ELevel
        get() {
            val value = nGetTemperatureLevel()
            return try {
                // Native codes 0 to 5 map to Unknown through ShuttingDown. Any other code is
                // logged and raises NullPointerException.
                ELevel.values().first { it.toString().toInt() == value }
            } catch (e: Exception) {
                Log.e("GEMSDK", "EnumHelp.fromInt ERROR. Type: ${ELevel::class}, value: $value  !!")
                null!!
            }
        }

    private external fun nGetTemperatureLevel(): Int
}
