package com.lorvonex.sdk.core

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class EMapLanguage(val value: Int) {
    AutomaticLanguage(0),
    NativeLanguage(1);

    override fun toString(): String = value.toString()
}
