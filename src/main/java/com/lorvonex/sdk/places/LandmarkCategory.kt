package com.lorvonex.sdk.places

import com.lorvonex.sdk.core.Image
import com.lorvonex.sdk.util.GemNativeObj

/**
 * Class for defining a landmark category.
 */
class LandmarkCategory : GemNativeObj {

    external override fun nativeAlloc() : Long
    external override fun releaseNative(nativeInstance : Long)
    /**
     * Id plus store id are what equalsTo compares, per its doc, so equal ids in different stores
     * are not the same category.
     */
    private external fun id(): Int
    private external fun landmarkStoreId(): Int
    private external fun name(): String?
    private external fun nSetName(name: String)
    /**
     * Nullable image is passed straight through; setName, by contrast, maps null to an empty
     * string.
     */
    private external fun nSetImage(value:Image?)
    
    /**
     * Allocates a new native category. LandmarkStore.addCategory documents a failure when the name
     * is not set.
     */
    constructor() : super()

    private constructor(address: Long) : super(address)

    private constructor(address: Long, isRef: Boolean) : super(address, isRef)

    private external fun image() : Image?

    /**
     * Getter for the image condition attribute.
     */
    var image: Image?
        get() = image()

    /**
     * Setter for the image condition attribute.
     * @param value image that will be set
     */
        set(value) = nSetImage(value)

    /**
     * Id of the category.
     */
    val id: Int
        get() = id()

    /**
     * Returns the identifier of the LandmarkStore in which the landmark from this category are saved.
     */
    val landmarkStoreId: Int
        get() = landmarkStoreId()

    /**
     * Accesses the name attribute of the LandmarkCategory, if available.
     */
    var name: String?
        get() = name()

    /**
     * Setter for the name attribute of the LandmarkCategory
     * @param value new value
     */
        set(value) = nSetName(value ?: "")

    /**
     * Tests whether this LandmarkCategory belongs to the same LandmarkStore as the given category and has the same
     * landmark category id as it.
     */
    external fun equalsTo(landmarkCategory: LandmarkCategory): Boolean

    /**
     * Takes another category whose content is applied to this native object.
     */
    external fun assign(landmarkCategory: LandmarkCategory)
}
