/*
 * Routes the native-language-name and string lookups of LocalizationManager, plus native
 * allocation and release, to external native code.
 */
package com.lorvonex.sdk.core

class TTSLocalization : LocalizationManager() {

    override external fun getLanguageNativeName(value: Language): String
    override external fun getString(stringId: Long, defString: Boolean): String

    override external fun nativeAlloc(): Long

    override external fun releaseNative(address: Long)
}
