package com.lorvonex.sdk.sensordatasource

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class EOrigin(val value: Int) {
    Unknown(0),
    Sensor(1),
    Simulation(2),
    External(3);

    override fun toString(): String = value.toString()
}
