package com.lorvonex.sdk.d3scene

import com.lorvonex.sdk.core.Image
import com.lorvonex.sdk.util.GemNativeObj

import java.util.ArrayList

/**
 * A Single Overlay API can get simple Map overlay information. An overlay delivers
 * additional information to already existing information layers of the map.
 */

open class OverlayInfo protected constructor(address: Long, isRef: Boolean) : GemNativeObj(address, isRef) {


    /**
     * This class has no nativeAlloc override and its constructor is protected, so it only wraps an
     * existing address and Kotlin code outside a subclass cannot create one.
     */
    protected override external fun releaseNative(address: Long)
    val uid: Int
        /**
         * @return The integer that uniquely identifies the overlay.
         */
        get() = uid()

    val name: String
        /**
         * @return The name of the overlay.
         */
        get() = name()

    /**
     * The image, categories, uid and name functions are open, and each property only forwards to
     * its function, so a subclass override changes what the property returns.
     */
    protected open external fun image(): Image
    val image: Image
        /**
         * @return The associated image of the overlay.
         */
        get() = image()

    /**
     * @param categoryId specifies the category id whose subcategories are interested to look
     *
     * @return True if the category, whose id is given as parameter, has subcategories.
     */
    open external fun hasCategories(categoryId: Int): Boolean

    /**
     * The result is fetched again from native code on every read of categories.
     */
    protected open external fun categories(): ArrayList<OverlayCategory>
    val categories: ArrayList<OverlayCategory>
        /**
         * @return The categories of the overlay.
         */
        get() = categories()

    /**
     * @return The category with the given id.
     */
    open external fun getCategory(categoryId: Int): OverlayCategory


    protected open external fun uid(): Int

    protected open external fun name(): String
}
