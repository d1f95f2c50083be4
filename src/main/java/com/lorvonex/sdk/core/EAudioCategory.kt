package com.lorvonex.sdk.core

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class EAudioCategory(val value: Int) {
    Navigation(0),
    Media(1),
    Communication(2);

    override fun toString(): String = value.toString()
}
