package com.lorvonex.sdk.sensordatasource

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class EPlayingStatus(val value: Int) {
    Stopped(0),
    Playing(1),
    Paused(2);

    override fun toString(): String = value.toString()
}
