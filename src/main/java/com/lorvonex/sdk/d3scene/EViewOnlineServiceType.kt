package com.lorvonex.sdk.d3scene

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class EViewOnlineServiceType(val value: Int) {
    MapData(0),
    Traffic(1),
    Terrain(2);

    override fun toString(): String = value.toString()
}
