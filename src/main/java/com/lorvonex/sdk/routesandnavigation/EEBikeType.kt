package com.lorvonex.sdk.routesandnavigation

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class EEBikeType(val value: Int) {
    Pedelec(0),
    SPedelec(1);

    override fun toString(): String = value.toString()
}
