package com.lorvonex.sdk.d3scene

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class EHighlightOptions(val value: Int) {
    ShowLandmark(1),
    Selectable(2),
    Group(4),
    Bubble(8);

    override fun toString(): String = value.toString()
}
