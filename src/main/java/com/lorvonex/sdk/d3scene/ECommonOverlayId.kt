package com.lorvonex.sdk.d3scene

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class ECommonOverlayId(val value: Int) {
    Safety(0),
    PublicTransport(1),
    SocialLabels(2),
    SocialReports(3);

    override fun toString(): String = value.toString()
}
