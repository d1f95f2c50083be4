package com.lorvonex.sdk.dashcam

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class EFileType(val value: Int) {
    Log(0),
    Video(1),
    Audio(2);

    override fun toString(): String = value.toString()
}
