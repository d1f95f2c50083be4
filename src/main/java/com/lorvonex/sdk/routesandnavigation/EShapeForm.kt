package com.lorvonex.sdk.routesandnavigation

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class EShapeForm(val value: Int) {
    Line(0),
    Arrow(1),
    Circle(2);

    override fun toString(): String = value.toString()
}
