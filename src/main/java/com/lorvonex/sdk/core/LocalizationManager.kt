package com.lorvonex.sdk.core

import com.lorvonex.sdk.util.GemNativeObj

/**
 * The engine's texts in the current UI language: getString looks one up by its EStringIds value.
 */
open class LocalizationManager : GemNativeObj() {

    /** The language's name written in that language. */
    open external fun getLanguageNativeName(value: Language): String

    /** The text for [stringId]; with [defString] the default (English) text; null when unknown. */
    open external fun getString(stringId: Long, defString: Boolean = false): String?

    override external fun nativeAlloc(): Long

    override external fun releaseNative(address: Long)
}
