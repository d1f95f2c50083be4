package com.lorvonex.sdk.routesandnavigation

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class EPedestrianProfile(val value: Int) {
    Walk(0),
    Hike(1);

    override fun toString(): String = value.toString()
}
