package com.lorvonex.sound

/** Sizes the sound players work with. */
object SoundProperties {
    /** Bytes written to an AudioTrack in one call. */
    const val kAudioTrackBufferSize = 4096
}
