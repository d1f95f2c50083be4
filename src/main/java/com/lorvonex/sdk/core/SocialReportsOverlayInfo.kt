package com.lorvonex.sdk.core

import com.lorvonex.sdk.d3scene.OverlayCategory
import com.lorvonex.sdk.d3scene.OverlayInfo

import java.util.ArrayList

/**
 * Class that represents the overlay info for the social reports.
 *
 * The object is obtained by a call to SocialOverlay.getReportsOverlayInfo().
 */
class SocialReportsOverlayInfo private constructor(address: Long, isRef: Boolean) : OverlayInfo(address, isRef) {

    /**
     * Override hook from GemNativeObj that frees the native object at address.
     */
    external override fun releaseNative(address: Long)

    protected external override fun uid(): Int
    protected external override fun name(): String
    protected external override fun image(): Image
    protected external override fun categories(): ArrayList<OverlayCategory>
    external override fun getCategory(categoryId: Int): OverlayCategory
    external override fun hasCategories(categoryId: Int): Boolean

    /**
     * Both the list and its entries are nullable, so callers must check each element as well as
     * the list.
     */
    external fun getCategories(country: String): ArrayList<SocialReportsOverlayCategory?>?

    /**
     * Utility function to get a category as [SocialReportsOverlayCategory].
     *
     * @param categoryId category id
     * @param country category country
     * @return category object if category id is matched
     */
    external fun getCategoryByCountry(categoryId: Int, country: String): SocialReportsOverlayCategory
}
