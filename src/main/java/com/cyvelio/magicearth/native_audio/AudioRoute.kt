package com.cyvelio.magicearth.native_audio

/**
 * Where [NativeAudioPlayer] plays a sound.
 */
enum class AudioRoute {
    /** The phone's own loudspeaker, even while a car or headset is connected. */
    PHONE_SPEAKER,

    /** The navigation guidance stream, which a connected car plays through its speakers. */
    GUIDANCE,
}
