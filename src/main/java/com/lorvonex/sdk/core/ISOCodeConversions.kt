/*
 * A singleton that converts country and language codes between ISO forms in native code. The
 * target EISOCodeType is passed as its integer value.
 */
package com.lorvonex.sdk.core

import com.lorvonex.sdk.util.GemNativeObj

/**
 * Allows to convert country/language iso3, iso2, and english name.
 */
object ISOCodeConversions: GemNativeObj() {
    fun convertLanguageCode(code: String, type: EISOCodeType): String {
        return nConvertLanguageIso(code, type.value)
    }
    fun convertCountryIso(code: String, type: EISOCodeType): String {
        return nConvertCountryIso(code, type.value)
    }
    /**
     * Matches the native type code against EISOCodeType.values() in declaration order and returns
     * the first match. It returns null when no constant has that value.
     */
    fun getType(code: String): EISOCodeType? {
        val nGetType = nGetType(code)
        for (type in EISOCodeType.values()) {
            if (type.value == nGetType) {
                return type
            }
        }
        return null
    }
    private external fun nConvertCountryIso(code: String, type: Int): String
    private external fun nConvertLanguageIso(code: String, type: Int): String
    private external fun nGetType(code: String): Int
    override external fun nativeAlloc(): Long
    override external fun releaseNative(address: Long)
}
