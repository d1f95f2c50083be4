package com.lorvonex.sensors.core

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class EPermissionStatus(val value: Int) {
    PermissionGranted(0),
    PermissionDenied(1),
    PermissionRestricted(2);

    override fun toString(): String = value.toString()
}
