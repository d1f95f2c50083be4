/*
 * Reads battery level, state, health, plug type, voltage, temperature and a low-battery flag from
 * sense data retyped as Battery. Properties of enum type take an integer from a private native
 * getter and convert it through EnumHelp.fromInt. The other properties return the native value
 * directly. Nothing is cached, so each access is a fresh native call.
 */
package com.lorvonex.sdk.sensordatasource

import androidx.annotation.IntRange
import com.lorvonex.sdk.sensordatasource.enums.EDataType
import com.lorvonex.sdk.util.EnumHelp

/** Represents a data object that contains battery info. */
class BatteryData(data: SenseData) : SenseData(data, EDataType.Battery) {
    /** Defines how the smartphone/tablet is powered. */
    enum class EPluggedType(val value: Int) {
        /** Unknown. */
        Unknown(0),

        /** Ac. */
        Ac(1),

        /** Usb. */
        Usb(2),

        /** Wireless. */
        Wireless(3);

        /**
         * Returns the numeric code rather than the constant's name, so Ac prints as 1.
         */
        override fun toString(): String {
            return value.toString()
        }
    }

    /** Defines the charging/discharging state of the smartphone/tablet. */
    enum class EState(val value: Int) {
        /** Unknown. */
        Unknown(0),

        /** Charging. */
        Charging(1),

        /** Discharging. */
        Discharging(2),

        /** NotCharging. */
        NotCharging(3),

        /** Full. */
        Full(4);

        override fun toString(): String {
            return value.toString()
        }
    }

    /** Defines the battery health of a smartphone/tablet. */
    enum class EHealth(val value: Int) {
        /** Unknown. */
        Unknown(0),

        /** Good. */
        Good(1),

        /** Overheat. */
        Overheat(2),

        /** Dead. */
        Dead(3),

        /** OverVoltage. */
        OverVoltage(4),

        /** Unspecified. */
        Unspecified(5),

        /** Cold. */
        Cold(6);

        override fun toString(): String {
            return value.toString()
        }
    }

    /**
     * Annotated to lie between 0 and 100 inclusive.
     */
    val batteryLevel: Int
        @IntRange(from = 0, to = 100) get() = batteryLevel()

    /**
     * The native integer code is converted into an EState by EnumHelp.fromInt; the codes declared
     * above run from 0 to 4.
     */
    val batteryState: EState
        get() {
            return EnumHelp.fromInt(nGetBatteryState())
        }

    val batteryHealth: EHealth
        get() {
            return EnumHelp.fromInt(nGetBatteryHealth())
        }

    val lowBatteryNoticed: Boolean
        get() = lowBatteryNoticed()

    val pluggedType: EPluggedType
        get() {
            return EnumHelp.fromInt(nGetPluggedType())
        }

    /**
     * Voltage and temperature are passed through as raw integers, with no unit conversion on the
     * Kotlin side.
     */
    val voltage: Int
        get() = voltage()

    val temperature: Int
        get() = temperature()

    private external fun batteryLevel(): Int

    private external fun nGetBatteryState(): Int

    private external fun nGetBatteryHealth(): Int

    private external fun lowBatteryNoticed(): Boolean

    private external fun nGetPluggedType(): Int

    private external fun voltage(): Int

    private external fun temperature(): Int
}
