/*
 * Wraps a native language record whose name, language, region and script codes and script variant
 * are held on the native side. Each property has no Kotlin backing field: its getter calls a
 * private external reader and its setter calls a private external writer. String setters turn null
 * into an empty string before the call. The script variant crosses the boundary as an Int.
 */
package com.lorvonex.sdk.core

import com.lorvonex.sdk.util.EnumHelp
import com.lorvonex.sdk.util.GemNativeObj

class Language : GemNativeObj {
    /*
     *  PUBLIC MEMBERS AND PROPERTIES
     */


    var name: String?
        get() = name()
        set(value) {
            // Null is sent as "", so assigning null and assigning an empty string reach the native
            // side identically; the same rule holds for the three code setters below.
            nSetName(value ?: "")
        }

    var languageCode: String?
        get() = languageCode()
        set(value) {
            nSetLanguageCode(value ?: "")
        }

    var regionCode: String?
        get() = regionCode()
        set(value) {
            nSetRegionCode(value ?: "")
        }

    var scriptCode: String?
        get() = scriptCode()
        set(value) {
            nSetScriptCode(value ?: "")
        }

    /**
     * Stored natively as an Int; this property converts in both directions so callers only see
     * EScriptVariant.
     */
    var scriptVariant: EScriptVariant
        get() {
            // EnumHelp.fromInt maps the native integer back to the enum constant.
            return EnumHelp.fromInt(nGetScriptVariant())
        }
        set(value) {
            // Writes the enum's integer value, the same number the getter decodes.
            nSetScriptVariant(value.value)
        }





    /*
    * FUNCTIONS
    */

    /** A flag specifying if the current language is right to left. */
    external fun isRightToLeft(): Boolean

    // Internal helper method to retrieve a readable representation of the object.
    external fun toStringNative(): String

    /*
    *  NATIVE FUNCTIONS AND INNER USE METHODS
    */
    constructor()

    /* INTERNAL NATIVE METHODS */
    external override fun nativeAlloc(): Long

    external override fun releaseNative(address: Long)


    /**
     * Wraps an already existing native object by address instead of allocating one; the second
     * form also passes isRef on to GemNativeObj.
     */
    private constructor(address: Long) : super(address)
    private constructor(address: Long, isRef: Boolean) : super(address, isRef)

    private external fun name(): String

    private external fun languageCode(): String

    private external fun regionCode(): String

    private external fun scriptCode(): String

    private external fun nGetScriptVariant(): Int

    private external fun nSetName(value: String)

    private external fun nSetLanguageCode(value: String)

    private external fun nSetRegionCode(value: String)

    private external fun nSetScriptCode(value: String)

    private external fun nSetScriptVariant(value: Int)

}
