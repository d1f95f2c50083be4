package com.lorvonex.sdk.places

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class EEntranceLocationType(val value: Int) {
    Main(0),
    Side(1),
    Pedestrian(2),
    Vehicle(3);

    override fun toString(): String = value.toString()
}
