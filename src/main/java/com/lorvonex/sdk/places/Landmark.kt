package com.lorvonex.sdk.places

import android.graphics.Bitmap
import com.lorvonex.sdk.core.GeographicArea
import com.lorvonex.sdk.core.Image
import com.lorvonex.sdk.core.RectangleGeographicArea
import com.lorvonex.sdk.core.Time
import com.lorvonex.sdk.util.GemList
import com.lorvonex.sdk.util.GemNativeObj
import com.lorvonex.sdk.util.GemUtilImages

/**
 * Represents a landmark object, including information such as name, category, coordinates, image and others.
 */
class Landmark : GemNativeObj {

    /**
     * Native allocation hook for GemNativeObj; the public constructors call super() with no
     * address, unlike the private ones below.
     */
    external override fun nativeAlloc() : Long
    external override fun releaseNative(nativeInstance : Long)
    /**
     * These raw native accessors are wrapped one-to-one by the public getters and setters; null or
     * empty results are passed through unchanged.
     */
    private external fun id(): Int
    private external fun landmarkStoreId(): Int
    private external fun landmarkStoreType(): Int
    /**
     * Nullable: a landmark built with the no-argument constructor has had no coordinates set yet.
     */
    private external fun coordinates(): Coordinates?
    private external fun entrances(): EntranceLocations?
    private external fun geographicArea(): GeographicArea?
    private external fun image(): Image?
    private external fun extraImage(): Image?
    private external fun addressInfo(): AddressInfo?
    private external fun name(): String?
    private external fun description(): String?
    private external fun author(): String?
    private external fun providerId(): Int
    private external fun timestamp(): Time?
    private external fun contactInfo(): ContactInfo?
    private external fun extraInfo(): ArrayList<String>?
    private external fun nSetName(value : String)
    private external fun nSetImage(value:Image?)
    private external fun nSetExtraImage(value: Image?)
    private external fun nSetAddressInfo(value: AddressInfo?)
    private external fun nSetCoordinates(value: Coordinates?)
    /**
     * The string setters take a non-null String, so the public setName, setAuthor and
     * setDescription turn a null argument into an empty string first.
     */
    private external fun nSetAuthor(value: String)
    private external fun nSetDescription(value: String)
    private external fun nSetGeographicArea(value: GeographicArea?)
    private external fun nSetProviderId(value: Int)
    private external fun nSetExtraInfo(value: ArrayList<String>?)
    private external fun nSetTimeStamp( value: Time?)
    private external fun nSetContactInfo(value: ContactInfo?)
    /**
     * Fills the list that is passed in and returns an error code instead of throwing.
     */
    private external fun nGetCategories(list: GemList<LandmarkCategory>): Int

    /**
     * Creates an empty native landmark with no name or coordinates. LandmarkStore.addLandmark
     * documents a failure when the name is not set.
     */
    constructor() : super()

    /**
     * Wraps an existing native address instead of allocating a new one.
     */
    private constructor(address: Long) : super(address)

    private constructor(address: Long, isRef: Boolean) : super(address, isRef)

    /**
     * Allocates first through super(), then writes the name and coordinates into the new native
     * object.
     */
    constructor(name: String, coords: Coordinates) : super() {
        nSetName(name)
        nSetCoordinates(coords)
    }

    /**
     * Convenience form that builds the Coordinates itself. For example, (45.5, -73.6) stores
     * latitude 45.5 and longitude -73.6.
     */
    constructor(name: String, latitude: Double, longitude: Double) : super() {
        nSetName(name)
        nSetCoordinates(Coordinates(latitude, longitude))
    }

    /**
     * Getter for the id condition attribute.
     */
    val id: Int
        get() = id()

    /**
     * Returns the identifier of the LandmarkStore in which the landmark is saved.
     */
    val landmarkStoreId: Int
        get() = landmarkStoreId()

    /**
     * Get the type of the LandmarkStore in which the landmark is saved.
     */
    val landmarkStoreType: Int
        get() = landmarkStoreType()

    /**
     * Getter for the position condition attribute.
     */
    var coordinates: Coordinates?
        get() = coordinates()

    /**
     * Setter for the position condition attribute.
     * @param value new value
     */
        set(value) = nSetCoordinates(value)

    /**
     * Returns the list with all entrances of the landmark, if any.
     */
    val entrances: EntranceLocations?
        get() = entrances()

    /**
     * Getter for the area attribute.
     */
    var geographicArea: GeographicArea?
        get() = geographicArea()

    /**
     * Setter for the area condition attribute.
     * @param value new value
     */
        set(value) = nSetGeographicArea(value)

    /**
     * Getter for the image condition attribute.
     */
    var image: Image?
        get() = image()

    /**
     * Use this to set a new image for the landmark.
     * @param value new image
     */
        set(value) = nSetImage(value)

    /**
     * Returns an image bitmap of the landmark scaled to the specified size.
     * @param imgSizes size of the image (height and width) in pixels.
     */
    fun imageAsBitmap(imgSizes: Int): Bitmap? {
        // Delegates to GemUtilImages with this landmark; the result is nullable, so callers must
        // handle null.
        return GemUtilImages.landmarkImageAsBitmap(this, imgSizes)
    }

    /**
     * Accesses the image attribute without taking a copy. Returns null if no image is set.
     */
    var extraImage: Image?
        get() = extraImage()

    /**
     * Use this to set an extra image for the landmark.
     * @param value new image
     */
        set(value) = nSetExtraImage(value)

    /**
     * Accesses the condition attribute without taking a copy. Returns null if no value is set.
     */
    var addressInfo: AddressInfo?
        get() = addressInfo()

    /**
     * Setter for the AddressInfo condition attribute.
     * @param value new value
     */
        set(value) = nSetAddressInfo(value)

    /**
     * Accesses the name attribute of the landmark, if available.
     */
    var name: String?
        get() = name()

    /**
     * Setter for the name condition attribute.
     * @param value new value
     */
        set(value) = nSetName(value ?: "")

    /**
     * Getter for the description condition attribute.
     */
    var description: String?
        get() = description()

    /**
     * Setter for the description condition attribute.
     * @param value new value
     */
        set(value) = nSetDescription(value ?: "")

    /**
     * Getter for the author condition attribute.
     */
    var author: String?
        get() = author()

    /**
     * Setter for the author condition attribute.
     * @param value new value
     */
        set(value) = nSetAuthor(value ?: "")

    /**
     * Getter for the source condition attribute.
     */
    var providerId: Int
        get() = providerId()

    /**
     * Setter for the source condition attribute.
     * @param value new value
     */
        set(value) = nSetProviderId(value)

    /**
     * Getter for the time stamp condition attribute.
     */
    var timestamp: Time?
        get() = timestamp()

    /**
     * Setter for the time stamp condition attribute.
     * @param value new value
     */
        set(value) = nSetTimeStamp(value)

    /**
     * Accesses the condition attribute without taking a copy. Returns null if no value is set.
     */
    var contactInfo: ContactInfo?
        get() = contactInfo()

    /**
     * Setter for the ContactInfo condition attribute.
     */
        set(value) = nSetContactInfo(value)

    /**
     * Getter for the extraInfo condition attribute.
     */
    var extraInfo: ArrayList<String>?
        get() = extraInfo()

    /**
     * Setter for the extraInfo condition attribute.
     * @param value new value
     */
        set(value) = nSetExtraInfo(value)

    /**
     * Returns an RectangleGeographicArea object which contains the boundaries of the landmark.
     */
    external fun getContourGeographicArea(relevantOnly: Boolean = true): RectangleGeographicArea?

    /**
     * Returns the category list.
     * @return The first value represents the list of LandmarkCategory objects and the second value represents the error code.
     */
    fun getCategories(): Pair<ArrayList<LandmarkCategory>, Int> {
        // A new list on every call, so the results of separate calls never share a list.
        val list = GemList(LandmarkCategory::class)
        // The error code is kept beside the list rather than thrown; check the second value before
        // relying on the first.
        val err = nGetCategories(list)
        // Copies the GemList contents into a plain ArrayList for the caller.
        return Pair(list.asArrayList(), err)
    }

    external fun findExtraInfo(startStr: String): String?

    external fun assign(landmark: Landmark)

    external fun reset()
}
