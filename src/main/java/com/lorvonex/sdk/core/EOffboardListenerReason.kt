package com.lorvonex.sdk.core

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class EOffboardListenerReason(val value: Int) {
    Unknown(0),
    ExpiredData(1),
    NoSpace(2);

    override fun toString(): String = value.toString()
}
