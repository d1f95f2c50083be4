package com.lorvonex.sdk.routesandnavigation

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class ESignpostConnectionInfo(val value: Int) {
    Invalid(0),
    Branch(1),
    Towards(2),
    Exit(3);

    override fun toString(): String = value.toString()
}
