package com.lorvonex.sdk.core.enums

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class EDirectBufferType(val value: Int) {
    None(0),
    Camera(1),
    Audio(2);

    override fun toString(): String = value.toString()
}
