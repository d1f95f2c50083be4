package com.lorvonex.recorder

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class ECameraRecordingInterruptionReason(val value: Int) {
    VideoDurationReached(0),
    VideoFileSizeReached(1);

    override fun toString(): String = value.toString()
}
