package com.lorvonex.sdk.routesandnavigation

import android.util.Log
import com.lorvonex.sdk.util.GemNativeObj

/**
 * Represents a set of route profile parameters that are unique to the route profile for electric bicycle.
 * Note - to enable electric bicycle routing, it is necessary to set RoutePrfofile.TransportMode to ETransportModes.Bike
 * or ETransportModes.Scooter.
 */
class ElectricBikeProfile : GemNativeObj {
    override external fun nativeAlloc(): Long

    override external fun releaseNative(address: Long)

    /**
     * Every argument defaults to null and only non-null ones are written, after super() returns,
     * so omitted settings keep what the new native object holds. refSpeed and
     * ignoreLegalRestrictions can only be set after construction.
     */
    constructor(
        bikeType: EEBikeType? = null,
        bikeMassKg: Float? = null,
        bikerMassKg: Float? = null,
        auxConsDayW: Float? = null,
        auxConsNightW: Float? = null
    ) : super() {
        if (bikeType != null) type = bikeType
        if (bikeMassKg != null) bikeMass = bikeMassKg
        if (bikerMassKg != null) bikerMass = bikerMassKg
        if (auxConsDayW != null) auxConsumptionDay = auxConsDayW
        if (auxConsNightW != null) auxConsumptionNight = auxConsNightW
    }

    /**
     * Private; used only to wrap an existing native object.
     */
    private constructor(address: Long) : super(address)

    private external fun nType(): Int
    private external fun nSetType(value: Int)

    /**
     * Bicycle type, defines it's basic traits, including its maximal speed.
     */
    var type: EEBikeType
        get() {
            // The native type is a raw Int, matched against the number each entry prints.
            val value = nType()
            var result: EEBikeType? = null
            try {
                // Enum entries print their numeric value.
                result = EEBikeType.values().first { it.toString().toInt() == value }
            } catch (e: Exception) {
                Log.e("GEMSDK", "EnumHelp.fromInt ERROR. Type: ${EEBikeType::class}, value: $value  !!")
            }
            // If no entry matches, first() throws and the exception is caught and logged. result
            // then stays null and this !! throws NullPointerException.
            return result!!
        }
        set(value) {
            // Writes value.value while the getter matches on toString(). Both must yield the same
            // number for a write to read back.
            nSetType(value.value)
        }

    /**
     * Gets or sets a total mass of an electric bicycle, including an attached trailer (if any), in kilograms.
     */
    private external fun bikeMass(): Float
    private external fun nSetBikeMass(value: Float)
    var bikeMass: Float
        get() = bikeMass()
        set(value) {
            nSetBikeMass(value)
        }

    /**
     * Gets or sets total mass of a biker along with all belongings, in kilograms.
     */
    private external fun bikerMass(): Float
    private external fun nSetBikerMass(value: Float)
    var bikerMass: Float
        get() = bikerMass()
        set(value) {
            nSetBikerMass(value)
        }

    /**
     * Gets or sets an average power used by bike computer and other auxiliary systems
     * during day time, in watts.
     */
    private external fun auxConsumptionDay(): Float
    private external fun nSetAuxConsumptionDay(value: Float)
    var auxConsumptionDay: Float
        get() = auxConsumptionDay()
        set(value) {
            nSetAuxConsumptionDay(value)
        }

    /**
     * Gets or sets an average power used by bike computer and other auxiliary systems
     * during night time, in watts.
     */
    private external fun auxConsumptionNight(): Float
    private external fun nSetAuxConsumptionNight(value: Float)
    var auxConsumptionNight: Float
        get() = auxConsumptionNight()
        set(value) {
            nSetAuxConsumptionNight(value)
        }

    /**
     * Gets or sets a reference speed, used for routes computation when not all of the
     * settings are provided, in kph.
     */
    private external fun refSpeed(): Float
    private external fun nSetRefSpeed(value: Float)
    var refSpeed: Float
        get() = refSpeed()
        set(value) {
            nSetRefSpeed(value)
        }

    /**
     * Gets or sets a flag determining whether the routing should take limits from bike documents
     * into account, and avoid all the roads that biker shouldn't be using
     */
    private external fun ignoreLegalRestrictions(): Boolean
    private external fun nSetIgnoreLegalRestrictions(value: Boolean)
    var ignoreLegalRestrictions: Boolean
        get() = ignoreLegalRestrictions()
        set(value) {
            nSetIgnoreLegalRestrictions(value)
        }
}
