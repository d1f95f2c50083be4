package com.lorvonex.sdk.core

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class EValueType(val value: Int) {
    BoolValue(0),
    Int64Value(1),
    RealValue(2),
    StringValue(3),
    ListValue(4);

    override fun toString(): String = value.toString()
}
