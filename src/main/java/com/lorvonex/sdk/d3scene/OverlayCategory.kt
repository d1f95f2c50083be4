package com.lorvonex.sdk.d3scene

import com.lorvonex.sdk.core.Image
import com.lorvonex.sdk.util.GemNativeObj

import java.util.ArrayList

/**
 * The public constructor allocates a new native object. The private one wraps an existing address.
 */
class OverlayCategory : GemNativeObj {

    private constructor(address: Long) : super(address)

    constructor() : super()

    val uid: Int
        /**
         * @return The integer that uniquely identifies the category.
         */
        get() = uid()

    val overlayUid: Int
        /**
         * @return The identifier of the overlay to which the category belongs.
         */
        get() = overlayUid()

    val name: String
        /**
         * @return The name of the category.
         */
        get() = name()

    val image: Image
        /**
         * @return The associated image of the category.
         */
        get() = image()

    /**
     * @return True if this category has subcategories.
     */
    external fun hasSubcategories(): Boolean

    /**
     * Each read calls native code again, and no list is kept on the Kotlin side.
     */
    val subcategories: ArrayList<OverlayCategory>
        /**
         * @return The subcategories of the category if they exist.
         */
        get() = subcategories()


    /**
     * With no modifier, this override keeps the visibility of the member it overrides.
     */
    external override fun nativeAlloc(): Long

    external override fun releaseNative(address: Long)

    private external fun uid(): Int

    private external fun overlayUid(): Int

    private external fun name(): String

    private external fun image(): Image

    private external fun subcategories(): ArrayList<OverlayCategory>
}
