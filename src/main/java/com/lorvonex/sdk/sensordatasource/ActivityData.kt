package com.lorvonex.sdk.sensordatasource

import com.lorvonex.sdk.sensordatasource.enums.EDataType
import com.lorvonex.sdk.util.EnumHelp

/** Represents a data object that contains activity info. */
class ActivityData internal constructor(data: SenseData) : SenseData(data, EDataType.Activity) {
    /**
     * Possible values for confidence levels which express the likelihood that a particular user
     * activity has occurred.
     */
    enum class EConfidence(val value: Int) {
        /** Unknown. */
        Unknown(0),

        /** Low. */
        Low(1),

        /** Medium. */
        Medium(2),

        /** High. */
        High(3);

        /**
         * Yields the numeric code rather than the name, for example "3" for High.
         */
        override fun toString(): String {
            return value.toString()
        }
    }

    /** The possible activities which are recognized */
    enum class EType(val value: Int) {
        /** Unknown. */
        Unknown(0),

        /** InVehicle. */
        InVehicle(1),

        /** OnBicycle. */
        OnBicycle(2),

        /** OnFoot. */
        OnFoot(3),

        /** Still. */
        Still(4),

        /** Tilting. */
        Tilting(5),

        /** Walking. */
        Walking(6),

        /** Running. */
        Running(7),

        /** AutomotiveStationary. */
        AutomotiveStationary(8),

        /** VehicleMoving. */
        VehicleMoving(InVehicle.value),

        /** Cycling. */
        Cycling(OnBicycle.value),

        /** PedestrianStationary. */
        PedestrianStationary(Still.value),

        /** PedestrianWalking. */
        PedestrianWalking(Walking.value),

        /** PedestrianRunning. */
        PedestrianRunning(Running.value),

        /** VehicleStationary. */
        VehicleStationary(AutomotiveStationary.value);

        /**
         * Yields the numeric code, so aliases print the same, for example "1" for both InVehicle
         * and VehicleMoving.
         */
        override fun toString(): String {
            return value.toString()
        }
    }

    /**
     * Several EType constants share a code, and a code maps back to a single constant. Checking
     * with == against the other alias of a pair, such as VehicleMoving against InVehicle, can
     * therefore fail.
     */
    val activityType: EType
        get() {
            return EnumHelp.fromInt(activityType())
        }

    val activityConfidence: EConfidence
        get() {
            return EnumHelp.fromInt(activityConfidence())
        }

    private external fun activityType(): Int

    private external fun activityConfidence(): Int
}
