package com.lorvonex.sdk.core

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class EOffboardListenerStatus(val value: Int) {
    UpToDate(0),
    OldData(1),
    ExpiredData(2);

    override fun toString(): String = value.toString()
}
