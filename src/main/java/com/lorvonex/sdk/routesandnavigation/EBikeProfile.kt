package com.lorvonex.sdk.routesandnavigation

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class EBikeProfile(val value: Int) {
    Road(0),
    Cross(1),
    City(2),
    Mountain(3);

    override fun toString(): String = value.toString()
}
