package com.lorvonex.sdk.content

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class EContentType(val value: Int) {
    Unknown(0),
    ViewStyleHighRes(1),
    RoadMap(2),
    HumanVoice(3),
    ComputerVoice(4),
    CarModel(5),
    ViewStyleLowRes(6);

    override fun toString(): String = value.toString()
}
