package com.lorvonex.sdk.places

import com.lorvonex.sdk.util.GemNativeObj

/**
 * Represents a session from which landmarks matching certain criteria can be easily fetched from the current LandmarkStore.
 */
class LandmarkBrowseSession private constructor(address: Long) : GemNativeObj(address) {

    /**
     * There is no public constructor and no nativeAlloc override, so sessions come from the native
     * side, for example LandmarkStore.createLandmarkBrowseSession.
     */
    external override fun releaseNative(nativeInstance : Long)
    private external fun id(): Int
    private external fun landmarkStoreId(): Int
    /**
     * getLandmarks takes index ranges within this session, and getLandmarkPos returns positions on
     * the same scale.
     */
    private external fun landmarksCount(): Int
    private external fun settings(): LandmarkBrowseSessionSettings?

    /**
     * Getter for the id condition attribute.
     */
    fun getId(): Int = id()

    /**
     * Returns the identifier of the LandmarkStore in which the landmarks are stored.
     */
    fun getLandmarkStoreId(): Int = landmarkStoreId()

    /**
     * Getter for settings condition attribute.
     */
    fun getSettings(): LandmarkBrowseSessionSettings? = settings()

    /**
     * Returns the Landmarks from the landmark store.
     * @param fromIndex Session start index.
     * @param toIndex Session end index.
     */
    external fun getLandmarks(fromIndex: Int, toIndex: Int): ArrayList<Landmark>?

    /**
     * Returns the number of landmarks.
     */
    fun getLandmarksCount(): Int = landmarksCount()

    /**
     * Returns the position in the session of the landmark with the id given as parameter.
     * @param lmkId  The landmark id.
     */
    external fun getLandmarkPos(lmkId: Int): Int
}
