package com.lorvonex.sdk.core

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class EAudioStreamType(val value: Int) {
    Music(0),
    Alarm(1),
    Voice(2),
    Notification(3);

    override fun toString(): String = value.toString()
}
