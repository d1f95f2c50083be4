package com.lorvonex.sdk.routesandnavigation

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class ERestrictionType(val value: Int) {
    None(0),
    Turn(1),
    Access(2);

    override fun toString(): String = value.toString()
}
