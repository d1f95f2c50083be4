package com.lorvonex.sdk.routesandnavigation

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class EShapeType(val value: Int) {
    Road(0),
    Lane(1),
    Building(2);

    override fun toString(): String = value.toString()
}
