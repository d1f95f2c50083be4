/*
 * Maps alert effect codes 1 to 11 to constants; toString returns the numeric code, not the name.
 */
package com.lorvonex.sdk.d3scene

enum class PTAlertEffect(val value: Int) {
    NoService(1),
    ReducedService(2),
    SignificantDelays(3),
    Detour(4),
    AdditionalService(5),
    ModifiedService(6),
    OtherEffect(7),
    UnknownEffect(8),
    StopMoved(9),
    NoEffect(10),
    AccessibilityIssue(11);

    override fun toString(): String = value.toString()

    companion object {
        // Any unmatched code, such as 0, yields UnknownEffect.
        fun fromInt(value: Int) = PTAlertEffect.values().firstOrNull { it.value == value } ?: UnknownEffect
    }
}
