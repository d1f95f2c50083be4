package com.lorvonex.sdk.core

import com.lorvonex.sdk.util.EnumHelp
import com.lorvonex.sdk.util.GemNativeObj

/**
 * Preferences for sound playing
 * @see SoundPlayingService
 */
class SoundPlayingPreferences : GemNativeObj {

    /**
     * Constructor
     */
    constructor()

    /**
     * Wraps an existing native object by address; isRef is passed straight to GemNativeObj.
     */
    private constructor(address: Long, isRef: Boolean) : super(address, isRef)

    /**
     * Each getter calls into the native object on every access. Nothing is cached on the Kotlin
     * side, so reads always reflect the current native values.
     */
    private external fun volume(): Int
    private external fun maxPlayingTime(): Int
    private external fun nAudioStreamType(): Int
    private external fun delay(): Int

    val volume: Int
        get() = volume()
    val maxPlayingTime: Int
        get() = maxPlayingTime()
    val audioStreamType: EAudioStreamType
        get() = EnumHelp.fromInt(nAudioStreamType())

    /**
     * Delay before the sound is played
     */
    val delay: Int
        get() = delay()


    private external fun nSetVolume(volume: Int)
    private external fun nSetMaxPlayingTime(value: Int)
    private external fun nSetAudioStreamType(value: Int)
    private external fun nSetDelay(value: Int)


    /**
     * Set Delay. The value is the delay before the sound is played.
     */
    fun setDelay(value: Int) {
        nSetDelay(value)
    }

    /**
     * Set Max Playing Time.
     */
    fun setMaxPlayingTime(value: Int) {
        nSetMaxPlayingTime(value)
    }

    /**
     * Set Volume.
     */
    fun setVolume(volume: Int) {
        nSetVolume(volume)
    }

    /**
     * Set AudioStreamType.
     */
    fun setAudioStreamType(value: EAudioStreamType) {
        // Stores the enum's int value. audioStreamType maps it back through EnumHelp.fromInt.
        nSetAudioStreamType(value.value)
    }

    protected external override fun nativeAlloc(): Long
    protected external override fun releaseNative(address: Long)
}
