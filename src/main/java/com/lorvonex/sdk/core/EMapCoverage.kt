package com.lorvonex.sdk.core

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class EMapCoverage(val value: Int) {
    Unknown(0),
    OfflineDownloaded(1),
    OfflineNotDownloaded(2),
    OnlineTile(3),
    NoData(4);

    override fun toString(): String = value.toString()
}
