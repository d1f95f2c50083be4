package com.lorvonex.sdk.core

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class ESdkActivationAboutToExpireReason(val value: Int) {
    Unknown(0),
    Trial(1),
    Subscription(2);

    override fun toString(): String = value.toString()
}
