package com.lorvonex.sdk.core

import com.lorvonex.sdk.util.GemNativeObj

import java.util.ArrayList

/**
 * Class for a social reports category.
 */
class SocialReportsOverlayCategory : GemNativeObj {

    constructor() : super()

    /**
     * Wraps an existing native address instead of allocating a new object.
     */
    private constructor(address: Long) : super(address)

    external override fun nativeAlloc(): Long

    external override fun releaseNative(address: Long)

    /**
     * Backing getters for the properties below; every property read calls native code, and nothing
     * is cached.
     */
    private external fun uid(): Int
    private external fun overlayUid(): Int
    private external fun name(): String
    /**
     * image, parameters and subcategories stay nullable in the public API. Only country is mapped,
     * turning a native null into an empty string.
     */
    private external fun image(): Image?
    private external fun parameters(): ArrayList<Parameter>?
    private external fun country(): String?
    private external fun subcategories(): ArrayList<SocialReportsOverlayCategory>?

    /** The unique id of the category. */
    val uid: Int
        get() = uid()

    /** The overlay unique identifier associated with this category. */
    val overlayUid: Int
        get() = overlayUid()

    /** The name of the category. */
    val name: String
        get() = name()

    /** The image associated with this category. */
    val image: Image?
        get() = image()

    /** The list of parameters associated with this category. */
    val parameters: ArrayList<Parameter>?
        get() = parameters()

    /** The country to which this category belongs. */
    val country: String
        get() = country() ?: ""

    /** The subcategories associated with this category. */
    val subcategories: ArrayList<SocialReportsOverlayCategory>?
        get() = subcategories()

    /**
     * Utility function to check if this category has subcategories.
     *
     * @return True if there are subcategories, false otherwise.
     */
    external fun hasSubcategories(): Boolean
}
