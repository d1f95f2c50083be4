package com.lorvonex.sdk.d3scene

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class ESceneObjectFileFormat(val value: Int) {
    Tex(0),
    Gltf(1);

    override fun toString(): String = value.toString()
}
