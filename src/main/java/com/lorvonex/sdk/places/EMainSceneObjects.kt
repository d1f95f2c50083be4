package com.lorvonex.sdk.places

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class EMainSceneObjects(val value: Int) {
    Earth(0),
    Sky(1);

    override fun toString(): String = value.toString()
}
