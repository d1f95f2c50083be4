package com.lorvonex.sdk.core

import com.lorvonex.sdk.util.GemNativeObj

/**
 * Settings service for persisting and retrieving application preferences and data.
 */
class SettingsService private constructor(address: Long) : GemNativeObj(address) {

    /**
     * Override hook from GemNativeObj that frees the native settings object at address.
     */
    protected external override fun releaseNative(address: Long)

    /**
     * Each read calls into native code; nothing is cached on the Kotlin side.
     */
    val path: String
        get() = path()

    /**
     * Queried on every access, so it reflects the group set by the most recent beginGroup or
     * endGroup at read time.
     */
    val groupName: String
        get() = groupName()

    /**
     * The constructor is private, so produce is the only way to get an instance from Kotlin, and
     * callers must handle its null result on failure.
     */
    companion object {
        /**
         * Create a new SettingsService instance with the specified file path.
         *
         * @param path path for the settings file
         * @return new SettingsService instance or null on failure
         */
        external fun produce(path: String): SettingsService?
    }

    /**
     * Get the file path for this settings service.
     *
     * @return file path string
     */
    private external fun path(): String

    /**
     * Get the name of the current settings group.
     *
     * @return current group name
     */
    private external fun groupName(): String

    /**
     * Set a string value
     *
     * @param key associated key
     * @param value value to set
     */
    external fun setStringValue(key: String, value: String)

    /**
     * Set a int value
     *
     * @param key associated key
     * @param value value to set
     */
    external fun setIntValue(key: String, value: Int)

    /**
     * Set a double value
     *
     * @param key associated key
     * @param value value to set
     */
    external fun setDoubleValue(key: String, value: Double)

    /**
     * Set a long value
     *
     * @param key associated key
     * @param value value to set
     */
    external fun setLongValue(key: String, value: Long)

    /**
     * Set a boolean value
     *
     * @param key associated key
     * @param value value to set
     */
    external fun setBooleanValue(key: String, value: Boolean)

    /**
     *  Get a string value
     *
     * @param key associated key
     * @param defaultValue default value to be returned if the key is not found
     */
    external fun getStringValue(key: String, defaultValue: String = "") : String

    /**
     * Get a int value
     *
     * @param key associated key
     * @param defaultValue default value to be returned if the key is not found
     */
    external fun getIntValue(key: String, defaultValue: Int = 0) : Int

    /**
     * Get a double value
     *
     * @param key associated key
     * @param defaultValue default value to be returned if the key is not found
     */
    external fun getDoubleValue(key: String, defaultValue: Double = 0.0) : Double

    /**
     * Get a long value
     *
     * @param key associated key
     * @param defaultValue default value to be returned if the key is not found
     */
    external fun getLongValue(key: String, defaultValue: Long = 0L) : Long

    /**
     * Get a boolean value
     *
     * @param key associated key
     * @param defaultValue default value to be returned if the key is not found
     */
    external fun getBooleanValue(key: String, defaultValue: Boolean = false) : Boolean

    /**
     * Remove the key value.
     *
     * @param key The key to be deleted.
     */
    external fun remove(key: String) : Int

    /**
     * Clear the Settings object.
     */
    external fun clear()

    /**
     * Sets the group for the keys to follow.
     *
     * @param prefix The prefix string.
     */
    external fun beginGroup(prefix: String)

    /**
     * Ends the current set group.
     * This function is called after a beginGroup function call.
     */
    external fun endGroup()

    /**
     * Write any unsaved changes.
     */
    external fun flush()
}
