package com.lorvonex.sensors.core

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class EErrorCode(val value: Int) {
    OperationSucceeded(0),
    Error(-1),
    NotSupported(-4),
    NoPermission(-7),
    InvalidState(-13),
    OperationFailed(-28),
    Overheat(-44);

    override fun toString(): String = value.toString()
}
