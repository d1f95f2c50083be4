package com.lorvonex.sdk.routesandnavigation

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class ERealtimeStatus(val value: Int) {
    Unknown(0),
    OnTime(1),
    Delayed(2),
    Cancelled(3);

    override fun toString(): String = value.toString()
}
