package com.lorvonex.sdk.core

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class ESdkNotActivatedReason(val value: Int) {
    Unknown(0),
    Expired(1),
    NoLicense(2),
    Revoked(3);

    override fun toString(): String = value.toString()
}
