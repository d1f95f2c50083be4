package com.lorvonex.sdk.core

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class ENetworkType(val value: Int) {
    Free(0),
    ExtraCharged(1);

    override fun toString(): String = value.toString()
}
