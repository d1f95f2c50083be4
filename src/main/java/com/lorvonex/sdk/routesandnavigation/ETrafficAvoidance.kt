package com.lorvonex.sdk.routesandnavigation

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class ETrafficAvoidance(val value: Int) {
    None(0),
    All(1),
    Roadblocks(2);

    override fun toString(): String = value.toString()
}
