package com.lorvonex.sdk.sensordatasource

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class ESensorDelay(val value: Int) {
    SENSOR_DELAY_FASTEST(0),
    SENSOR_DELAY_GAME(1),
    SENSOR_DELAY_UI(2),
    SENSOR_DELAY_NORMAL(3);

    override fun toString(): String = value.toString()
}
