/*
 * Kotlin face of a native category store: each query forwards to an external function, and the
 * enum overloads simply pass the id's value. Native memory is allocated and freed through the
 * nativeAlloc and releaseNative overrides.
 */
package com.lorvonex.sdk.core

import androidx.annotation.Keep
import com.lorvonex.sdk.places.LandmarkCategory
import com.lorvonex.sdk.util.GemNativeObj

class GenericCategories : GemNativeObj {

    @Keep
    constructor()

    /**
     * Wraps an already existing native address instead of allocating.
     */
    @Keep
    private constructor(address: Long) : super(address)

    /**
     * Calls into native code on every read; nothing is cached.
     */
    val categories get() = categories()

    private external fun categories(): ArrayList<LandmarkCategory>

    external fun getCategory(id: Int): LandmarkCategory?

    fun getCategory(id: EGenericCategoriesIDs) = getCategory(id.value)

    external fun getPoiCategories(genericCategory: Int): ArrayList<LandmarkCategory>

    fun getPoiCategories(genericCategory: EGenericCategoriesIDs) = getPoiCategories(genericCategory.value)

    external fun getGenericCategory(poiCategoryId: Int): LandmarkCategory?

    @Keep
    override external fun nativeAlloc(): Long

    @Keep
    override external fun releaseNative(addr: Long)
}
