/*
 * Wraps a native transit alert and exposes three translation lists (description, header and URL),
 * each as a count property plus an index getter returning a PTTranslation. Both constructors are
 * private, so other Kotlin code cannot build one directly.
 */
package com.lorvonex.sdk.routesandnavigation

import com.lorvonex.sdk.util.GemNativeObj

class PTAlert : GemNativeObj {
    private constructor(address: Long) : super(address)
    private constructor(address: Long, is_reference: Boolean) : super(address, is_reference)

    //#region native methods
    private external fun countDescriptionTextTranslations(): Int
    private external fun countHeaderTextTranslations(): Int
    private external fun countUrlTranslations(): Int
    /**
     * The index is passed to native code unchanged, with no range check on the Kotlin side.
     */
    external fun getDescriptionTextTranslation(index: Int): PTTranslation
    external fun getHeaderTextTranslation(index: Int): PTTranslation
    external fun getUrlTranslation(index: Int): PTTranslation
    external override fun releaseNative(address: Long)
    //#endregion

    val countUrlTranslations: Int
        get() = countUrlTranslations()

    val countHeaderTextTranslations: Int
        get() = countHeaderTextTranslations()

    val countDescriptionTextTranslations: Int
        get() = countDescriptionTextTranslations()
}
