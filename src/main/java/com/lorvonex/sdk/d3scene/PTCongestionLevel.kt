/*
 * Maps congestion codes 0 to 4 to constants; toString returns the numeric code.
 */
package com.lorvonex.sdk.d3scene

enum class PTCongestionLevel(val value: Int) {
    Unknown(0),
    RunningSmoothly(1),
    StopAndGo(2),
    Congestion(3),
    SevereCongestion(4);

    override fun toString(): String = value.toString()

    companion object {
        // Codes outside 0 to 4 yield Unknown.
        fun fromInt(value: Int) = PTCongestionLevel.values().firstOrNull { it.value == value } ?: Unknown
    }
}
