package com.lorvonex.sdk.core

import com.lorvonex.sdk.d3scene.OverlayCategory
import com.lorvonex.sdk.d3scene.OverlayInfo

import java.util.ArrayList

/**
 * Class used to access the Social free labels data offline.
 * It is obtained by a call to SocialOverlay.getLabelsOverlayInfo().
 */
class SocialLabelsOverlayInfo private constructor(address: Long, isRef: Boolean) : OverlayInfo(address, isRef) {

    /**
     * These return types are non-null, unlike getCategory and image in SocialReportsOverlayInfo.
     */
    external override fun getCategory(categoryId: Int): OverlayCategory
    external override fun hasCategories(categoryId: Int): Boolean
    external override fun releaseNative(address: Long)
    protected external override fun categories(): ArrayList<OverlayCategory>
    protected external override fun image(): Image
    protected external override fun name(): String
    protected external override fun uid(): Int

    /**
     * Backing native getters for the public properties of the same names below; each property read
     * calls native code.
     */
    private external fun loginUserUid(): Long
    private external fun loginUserName(): String

    /** The unique id of the logged user. */
    val loginUserUid: Long
        get() = loginUserUid()

    /** The name of the logged user. */
    val loginUserName: String
        get() = loginUserName()
}
