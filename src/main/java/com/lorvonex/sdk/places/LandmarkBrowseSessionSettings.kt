package com.lorvonex.sdk.places

import com.lorvonex.sdk.util.EnumHelp
import com.lorvonex.sdk.util.GemNativeObj

/**
 * This class is used for filtering landmarks to be returned by a search.
 */
class LandmarkBrowseSessionSettings : GemNativeObj {

    external override fun nativeAlloc() : Long
    external override fun releaseNative(nativeInstance : Long)
    private external fun categoryIdFilter(): Int
    private external fun descendingOrder(): Boolean
    private external fun coordinates(): Coordinates?
    private external fun nameFilter(): String?
    private external fun nOrderBy(): Int
    /**
     * Category filter. The documented values are the two companion constants, -1 for uncategorized
     * landmarks only and -2 for any category.
     */
    private external fun nSetCategoryIdFilter(value: Int)
    private external fun nSetDescendingOrder(value: Boolean)
    private external fun nSetCoordinates(value: Coordinates?)
    /**
     * Accepts null natively, but the public setNameFilter always sends an empty string in place of
     * null.
     */
    private external fun nSetNameFilter(value: String?)
    /**
     * Receives the enum's int value. getOrderBy maps it back with !!, so if EnumHelp.fromInt
     * yields null for the stored int, it throws NullPointerException.
     */
    private external fun nSetOrderBy(value: Int)

    /**
     * Wraps an existing native handle instead of allocating one.
     */
    private constructor(handler: Long) : super(handler)

    /**
     * Also used as the default argument of LandmarkStore.createLandmarkBrowseSession, so each such
     * call allocates fresh settings.
     */
    constructor() : super()

    /**
     * -2 is the default categoryId of LandmarkStore.getLandmarks, getLandmarkCount and
     * getLandmarksByArea. The default -1 of addLandmark equals UncategorizedLandmarkCategId.
     */
    companion object {
        /**
         * List landmark that don't have categories.
         */
        const val UncategorizedLandmarkCategId = -1

        /**
         * Define the settings of a browse session which will list landmark that match any category.
         */
        const val InvalidLandmarkCategId = -2
    }

    /**
     * Getter for the descending attribute.
     */
    fun getDescendingOrder(): Boolean = descendingOrder()

    /**
     * Set the order direction of Landmarks in the BrowseSession.
     * @param value Boolean
     */
    fun setDescendingOrder(value: Boolean) = nSetDescendingOrder(value)

    /**
     * Getter for the order by condition attribute.
     */
    fun getOrderBy() = EnumHelp.fromInt<ELandmarkOrder>(nOrderBy())!!

    /**
     * Set the type of order criterion (sorting direction) of Landmarks in the BrowseSession.
     */
    fun setOrderBy(value: ELandmarkOrder) = nSetOrderBy(value.value)

    /**
     * Getter for the name filter condition attribute.
     */
    fun getNameFilter(): String? = nameFilter()

    /**
     * Filter by name filter condition attribute.
     * @param value new value
     */
    fun setNameFilter(value: String?) = nSetNameFilter(value ?: "")

    /**
     * Getter for the category id filter condition attribute.
     */
    fun getCategoryIdFilter(): Int = categoryIdFilter()

    /**
     * Filter by category id filter condition attribute.
     *
     * @param value new value. You should set it one of two special values defined above as constants,
     * DO NOT invent a new one nor use InvalidLandmarkId.
     */
    fun setCategoryIdFilter(value: Int) = nSetCategoryIdFilter(value)

    /**
     * Getter for the coordinates filter condition attribute.
     */
    fun getCoordinates(): Coordinates? = coordinates()

    /**
     * Filter by coordinates filter condition attribute.
     * @param value new value
     */
    fun setCoordinates(value: Coordinates?) = nSetCoordinates(value)
}
