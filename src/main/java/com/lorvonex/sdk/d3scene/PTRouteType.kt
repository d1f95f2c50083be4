/*
 * Maps route type codes 0 to 5 to constants; toString returns the code.
 */
package com.lorvonex.sdk.d3scene

enum class PTRouteType(val value: Int) {
    Bus(0),
    Underground(1),
    Railway(2),
    Tram(3),
    WaterTransport(4),
    Misc(5);

    override fun toString(): String = value.toString()

    companion object {
        // Unmatched codes yield Misc.
        fun fromInt(value: Int) = PTRouteType.values().firstOrNull { it.value == value } ?: Misc
    }
}
