package com.lorvonex.sensors.core

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class EInterruptionReason(val value: Int) {
    Unknown(0),
    VideoDeviceInUseByAnotherClient(1),
    VideoDeviceNotAvailableInBackground(2),
    AudioDeviceInUseByAnotherClient(3);

    override fun toString(): String = value.toString()
}
