package com.lorvonex.sdk.routesandnavigation

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class EImageFileFormat(val value: Int) {
    Bmp(0),
    Jpeg(1),
    Png(2);

    override fun toString(): String = value.toString()
}
