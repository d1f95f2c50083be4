package com.lorvonex.sdk.places

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class ELandmarkOrder(val value: Int) {
    Name(0),
    Distance(1),
    Insert(2);

    override fun toString(): String = value.toString()
}
