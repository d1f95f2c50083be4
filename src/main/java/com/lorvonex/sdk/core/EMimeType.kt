package com.lorvonex.sdk.core

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class EMimeType(val value: Int) {
    Unknown(0),
    Raw(1),
    Wav(2),
    Mp3(3),
    Tts(4);

    override fun toString(): String = value.toString()
}
