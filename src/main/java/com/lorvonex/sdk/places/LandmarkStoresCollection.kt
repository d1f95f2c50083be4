package com.lorvonex.sdk.places

import com.lorvonex.sdk.util.GemNativeObj

/**
 * This model class defines a collection of pairs.
 * Each pair contains the id of a LandmarkStore and a category id associated with it.To optain a the list of com.lorvonex.sdk.places.landmarks from the
 * LandmarkStoresCollection call the getLandmarksByArea
 */
class LandmarkStoresCollection :
    GemNativeObj {

    /**
     * No nativeAlloc and only a private constructor, so collections are created by native code.
     */
    external override fun releaseNative(nativeInstance : Long)
    private external fun size() : Int

    /**
     * isRef is passed to GemNativeObj unchanged.
     */
    private constructor(address: Long, isRef: Boolean) : super(address, isRef)

    /**
     * Adds a LandmarkStore to the collection.
     */
    external fun add(lms: LandmarkStore): Boolean

    /**
     * add and remove report a Boolean, while the store-category methods below return an Int.
     */
    external fun remove(lms: LandmarkStore): Boolean

    /**
     * Per-store count of category ids, the range for indexCategory in getStoreCategoryId.
     */
    external fun getCategoryCount(storeId: Int): Int

    external fun addStoreCategoryId(storeId: Int, categoryId: Int): Int

    external fun removeStoreCategoryId(storeId: Int, categoryId: Int): Int

    external fun containsStore(value: LandmarkStore): Boolean

    /**
     * @param storeId The landmark store identifier.
     */
    external operator fun contains(storeId: Int): Boolean

    /**
     * Two-argument form. The one-argument operator contains lets Kotlin callers write storeId in
     * collection.
     */
    external fun contains(storeId: Int, categoryId: Int): Boolean

    external fun addStoreCategoryList(storeId: Int, list: ArrayList<LandmarkCategory>): Int

    external fun addAllStoreCategories(storeId: Int): Int

    external fun removeAllStoreCategories(storeId: Int): Int

    external fun getStoreIdAt(index: Int): Int

    external fun getStoreCategoryId(storeId: Int, indexCategory: Int): Int

    fun getSize() = size()
    }
