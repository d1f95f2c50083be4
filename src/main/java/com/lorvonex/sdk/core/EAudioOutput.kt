package com.lorvonex.sdk.core

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class EAudioOutput(val value: Int) {
    Automatic(0),
    Speaker(1),
    Bluetooth(2);

    override fun toString(): String = value.toString()
}
