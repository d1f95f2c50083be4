package com.lorvonex.sdk.routesandnavigation

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class ERouteAlternativesSchema(val value: Int) {
    Default(0),
    Never(1),
    Always(2);

    override fun toString(): String = value.toString()
}
