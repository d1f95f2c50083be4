package com.lorvonex.sdk.routesandnavigation

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class ERoutePathAlgorithm(val value: Int) {
    ExternalGPX(0),
    ExternalOnly(1);

    override fun toString(): String = value.toString()
}
