package com.lorvonex.sdk.sensordatasource

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class EDataInterruptionReason(val value: Int) {
    Unknown(0),
    SensorStopped(1),
    PermissionLost(2),
    Paused(3);

    override fun toString(): String = value.toString()
}
