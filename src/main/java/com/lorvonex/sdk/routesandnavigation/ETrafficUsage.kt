package com.lorvonex.sdk.routesandnavigation

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class ETrafficUsage(val value: Int) {
    None(0),
    UseOnline(1),
    UseOffline(2);

    override fun toString(): String = value.toString()
}
