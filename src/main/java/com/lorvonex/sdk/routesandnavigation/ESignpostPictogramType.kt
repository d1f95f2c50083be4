package com.lorvonex.sdk.routesandnavigation

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class ESignpostPictogramType(val value: Int) {
    Invalid(0),
    Airport(1),
    BusStation(2),
    TrainStation(3);

    override fun toString(): String = value.toString()
}
