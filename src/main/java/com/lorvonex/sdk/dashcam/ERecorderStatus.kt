package com.lorvonex.sdk.dashcam

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class ERecorderStatus(val value: Int) {
    Stopped(0),
    Stopping(1),
    Starting(2),
    Recording(3),
    Restarting(4),
    Paused(5);

    override fun toString(): String = value.toString()
}
