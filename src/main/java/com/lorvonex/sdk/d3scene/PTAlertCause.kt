package com.lorvonex.sdk.d3scene

/**
 * Represents the causes for a public transport alert.
 * @property UnknownCause Cause not identified or missing cause information.
 * @property OtherCause Unlisted (other) cause.
 * @property TechnicalProblem Technical problem related.
 * @property Strike Strike-related.
 * @property Demonstration Demonstration-related.
 * @property Accident Accident-related.
 * @property Holiday Holiday-related.
 * @property Weather Weather-related.
 * @property Maintenance Maintenance-related.
 * @property Construction Construction-related.
 * @property PoliceActivity Police activity related.
 * @property MedicalEmergency Medical emergency related.
 */
enum class PTAlertCause(val value: Int)
{
    /**
     * Codes start at 1. Code 0 is not a member, and fromInt maps it to UnknownCause.
     */
    UnknownCause(1),
    OtherCause(2),
    TechnicalProblem(3),
    Strike(4),
    Demonstration(5),
    Accident(6),
    Holiday(7),
    Weather(8),
    Maintenance(9),
    Construction(10),
    PoliceActivity(11),
    MedicalEmergency(12);

    /**
     * Gives the numeric code, not the constant name, so Strike is formatted as "4".
     */
    override fun toString(): String {
        return value.toString()
    }

    companion object {
        /**
         * Any code outside 1..12 falls back to UnknownCause and does not throw. The lookup scans
         * all values in a linear pass.
         */
        fun fromInt(value: Int) = PTAlertCause.values().find { it.value == value } ?: UnknownCause
    }
}
