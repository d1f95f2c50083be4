package com.lorvonex.sdk.sensordatasource

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class EDataSourceType(val value: Int) {
    Live(0),
    Playback(1),
    External(2),
    Simulation(3);

    override fun toString(): String = value.toString()
}
