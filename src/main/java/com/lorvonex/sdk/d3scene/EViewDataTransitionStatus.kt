package com.lorvonex.sdk.d3scene

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class EViewDataTransitionStatus(val value: Int) {
    Complete(0),
    Incomplete(1),
    IncompleteOnline(2);

    override fun toString(): String = value.toString()
}
