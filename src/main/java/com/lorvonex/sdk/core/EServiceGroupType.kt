package com.lorvonex.sdk.core

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class EServiceGroupType(val value: Int) {
    MapDataService(0),
    TrafficService(1),
    TerrainService(2),
    ContentService(3);

    override fun toString(): String = value.toString()
}
