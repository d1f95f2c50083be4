package com.lorvonex.sdk.projection

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class EProjectionType(val value: Int) {
    EPR_Wgs84(0),
    EPR_Gk(1),
    EPR_Utm(2),
    EPR_Lam(3),
    EPR_WhatThreeWords(4),
    EPR_Mgrs(5),
    EPR_Bng(6);

    override fun toString(): String = value.toString()
}
