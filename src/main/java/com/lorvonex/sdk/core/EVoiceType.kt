package com.lorvonex.sdk.core

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class EVoiceType(val value: Int) {
    Human(0),
    Computer(1);

    override fun toString(): String = value.toString()
}
