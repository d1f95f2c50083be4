package com.lorvonex.sdk.d3scene

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class EPreviewDataType(val value: Int) {
    Html(0),
    Json(1);

    override fun toString(): String = value.toString()
}
