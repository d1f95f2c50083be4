package com.lorvonex.sdk.routesandnavigation

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class ETrafficEventSeverity(val value: Int) {
    Stationary(0),
    Queuing(1),
    SlowTraffic(2),
    Roadblock(3),
    Unknown(4);

    override fun toString(): String = value.toString()
}
