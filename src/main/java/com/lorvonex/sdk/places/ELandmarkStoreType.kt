package com.lorvonex.sdk.places

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class ELandmarkStoreType(val value: Int) {
    None(0),
    DefaultType(1),
    MapAddress(2),
    MapPoi(3),
    MapCity(4),
    MapHighwayExit(5),
    MapCountry(6);

    override fun toString(): String = value.toString()
}
