package com.lorvonex.sdk.core

import com.lorvonex.sdk.util.EnumHelp
import com.lorvonex.sdk.util.GemNativeObj

/**
 * Preferences for the session request
 */
class SoundSessionRequestPreferences private constructor(
    address: Long,
    isRef: Boolean
) : GemNativeObj(address, isRef) {

    /**
     * Gets audio category.
     *
     * @return AudioCategory enum value
     */
    private external fun nGetAudioCategory(): Int

    /**
     * Gets audio output
     *
     */
    private external fun nGetAudioOutput(): Int

    /**
     * Set audio category
     *
     * Sets audio category
     *
     * @param category Specifies AudioCategory enum values used for changing priority and i/o interaction of audio session
     */
    private external fun nSetAudioCategory(category: Int)

    /**
     * Set audio output
     *
     * @param output Indicates audio output
     */
    private external fun nSetAudioOutput(output: Int)

    /**
     * Gets the preferred delay prior to starting the request to activate the app's audio session.
     *
     * @return the delay prior to calling start
     */
    external fun getDelay(): Int

    /**
     * Gets a value indicating whether the other apps sounds should be interrupted or not
     *
     * @return true if app should play with interruption, false otherwise
     */
    external fun isExclusive(): Boolean

    /**
     * Sets the preferred delay prior to starting the audio session request.
     *
     * @param delay the delay
     */
    external fun setDelay(delay: Int)

    /**
     * Sets a preference that the session should be exclusive, blocking other apps with an audio session while this app is playing a sound.
     *
     * @param value boolean value
     */
    external fun setExclusive(value: Boolean)

    /**
     * Gets audio category.
     *
     * @return AudioCategory enum
     */
    var audioCategory: EAudioCategory
        get() = EnumHelp.fromInt(nGetAudioCategory())
        /**
         * Set audio category
         *
         * Sets audio category
         *
         * @param category Specifies AudioCategory enum values used for changing priority and i/o interaction of audio session
         */
        set(category) = nSetAudioCategory(category.value)

    /**
     * Gets audio output.
     *
     * @return AudioOutput enum
     */
    var audioOutput: EAudioOutput
        get() = EnumHelp.fromInt(nGetAudioOutput())
        /**
         * Set audio output
         *
         * @param output Indicates audio output
         */
        set(output) = nSetAudioOutput(output.value)

    /**
     * Gets audio category.
     *
     * @return int
     */
    fun getAudioCategoryAsInt(): Int = audioCategory.value

    /**
     * Set audio category.
     *
     * @param category Specifies AudioCategory enum values used for changing priority and i/o interaction of audio session
     */
    fun setAudioCategoryAsInt(category: Int) {
        // The int is converted to the enum, and the setter then stores the enum's value.
        // getAudioCategoryAsInt reads it back the same way.
        audioCategory = EnumHelp.fromInt(category)
    }

    /**
     * Gets audio output.
     *
     * @return int
     */
    fun getAudioOutputAsInt(): Int = audioOutput.value

    /**
     * Set audio output.
     *
     * @param output Indicates audio output
     */
    fun setAudioOutputAsInt(output: Int) {
        // The int is converted through EnumHelp.fromInt, and the audioOutput setter stores
        // output.value. getAudioOutputAsInt reads it back the same way.
        audioOutput = EnumHelp.fromInt(output)
    }

    /**
     * The only constructor is private, so Kotlin code cannot create instances directly. They come
     * from the native side, for example through
     * SoundPlayingService.getSoundSessionRequestPreferences, and can be passed to
     * updateSoundSessionRequestPreferences.
     */
    protected external override fun nativeAlloc(): Long
    /**
     * Frees the native object at the given address.
     */
    protected external override fun releaseNative(address: Long)
}
