/*
 * Maps severity codes 1 to 4 to constants; toString returns the code.
 */
package com.lorvonex.sdk.d3scene

enum class PTAlertSeverityLevel(val value: Int) {
    Unknown(1),
    Info(2),
    Warning(3),
    Severe(4);

    override fun toString(): String = value.toString()

    companion object {
        // Unmatched codes yield Unknown.
        fun fromInt(value: Int) = PTAlertSeverityLevel.values().firstOrNull { it.value == value } ?: Unknown
    }
}
