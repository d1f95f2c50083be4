package com.lorvonex.sdk.places

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class EContactInfoFieldType(val value: Int) {
    Phone(0),
    Email(1),
    Url(2);

    override fun toString(): String = value.toString()
}
