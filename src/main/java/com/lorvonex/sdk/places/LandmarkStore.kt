package com.lorvonex.sdk.places

import com.lorvonex.sdk.core.DataBuffer
import com.lorvonex.sdk.core.GeographicArea
import com.lorvonex.sdk.core.Image
import com.lorvonex.sdk.core.ProgressListener
import com.lorvonex.sdk.util.EnumHelp
import com.lorvonex.sdk.util.GemNativeObj

/**
 * This class allows the handling of landmarks and categories of the current LandmarkStore. It also delivers relevant information.
 * Some may be static data like the type of the LandmarkStore, its name and id. While others are related to landmark management.
 * Landmark management functionality is split into 4 groups:
 * Obtain information about LandmarkStore and perquisite for performing various operations (isFastUpdateMode, getName, getType).
 * Control the fast update mode. ADVANCED USERS ONLY-requires good understanding of map caching mechanism (startFastUpdateMode, stopFastUpdateMode).
 * Landmark operations-get, remove, add (getLandmarks, addLandmark, updateLandmark, getLandmark, removeLandmark, removeAllLandmarks, getLandmarksByArea).
 * Category operations-get, add, update, remove (getCategories, getCategoryById, addCategory, updateCategory, removeCategory).
 * Category management.
 * setLandmarkCategory-Assign landmark(s) to a category. This is the only function used for assignment of landmarks to categories.
 * Creating a list with category/landmark pairs is also performed through the LandmarkModel. For more information see the LandmarkModel.
 */
class LandmarkStore private constructor(address: Long) : GemNativeObj(address) {

    /**
     * Only a private constructor and no nativeAlloc, so stores are obtained from
     * LandmarkStoreService. Every startFastUpdateMode needs a matching stopFastUpdateMode, using
     * discard = true after a bad update.
     */
    external override fun releaseNative(nativeInstance : Long)
    /**
     * Same id space as Landmark.getLandmarkStoreId, LandmarkCategory.getLandmarkStoreId and
     * LandmarkStoreService.getLandmarkStoreById.
     */
    private external fun id() : Int
    /**
     * Converted in getType with EnumHelp.fromInt and !!, so an int with no ELandmarkStoreType
     * entry throws NullPointerException.
     */
    private external fun nType() : Int
    /**
     * Nullable; this is the name that LandmarkStoreService.getLandmarkStoreByName searches for.
     */
    private external fun name() : String?
    private external fun categories(): ArrayList<LandmarkCategory>?
    private external fun nImportLandmarksBuffer(buffer: DataBuffer, format: Int,
                                               image: Image, listener: ProgressListener
    ): Int
    /**
     * Same format, image and listener contract as the buffer import; only the source differs, a
     * file path instead of a DataBuffer.
     */
    private external fun nImportLandmarks(path: String, format: Int,
                                         image: Image,
                                         listener: ProgressListener): Int

    /**
     *  Getter for the id condition attribute.
     */
    fun getId() = id()

    /**
     * Getter for the  type condition attribute.
     */
    fun getType(): ELandmarkStoreType = EnumHelp.fromInt(nType())!!

    /**
     * Getter for the  name condition attribute.
     */
    fun getName() = name()

    /**
     * Imports a landmark file into the current landmark store.
     * @param buffer  The buffer that contains the data of the landmarks from the file.
     * @param listener An object whose methods will be executed at the progress event. Useful, e.g., for getting an idea of
     * the import progress or for cancelling the current import.
     * @return Importing process result as integer value
     */
    fun importLandmarksBuffer(buffer: DataBuffer, format: ELandmarkFileFormat,
                              image: Image, listener: ProgressListener): Int {
        // Only the enum's int value crosses to native code. The result code is returned unchanged,
        // and the import can be stopped through the listener or cancelImportLandmarks.
        return nImportLandmarksBuffer(buffer, format.value, image, listener)
    }

    /**
     * Imports a landmark file into the current landmark store.
     * @param path The path to the landmarks file.
     * @param listener An object whose methods will be executed at the progress event.
     * Useful e.g. for getting an idea of the import progress or for cancelling the current import.
     */
    fun importLandmarks(path: String, format: ELandmarkFileFormat, image: Image,
                        listener: ProgressListener): Int {
        // Returns the native result code unchanged; check it, since nothing here throws on a
        // failed import.
        return nImportLandmarks(path, format.value, image, listener)
    }

    /**
     * Stops the import of landmarks started by the last importLandmarks() call.
     */
    external fun cancelImportLandmarks()

    /**
     * Getter for the condition attribute.
     * If the requested landmark backed by the internal native map manager and the fast update mode is activated
     * then the best way to access to the maps objects is to use the callback interface {@link MapObjectsListener}
     */
    external fun getLandmarks(categoryId: Int = LandmarkBrowseSessionSettings.InvalidLandmarkCategId): ArrayList<Landmark>?

    external fun getLandmarkCount(categoryId: Int = LandmarkBrowseSessionSettings.InvalidLandmarkCategId): Int

    /**
     * Returns the list with all Landmark objects from the current LandmarkStore which are within a certain area.
     * If the requested landmark backed by the internal native map manager and the fast update mode is activated
     * then the best way to access to the maps objects is to use the callback interface {@link MapObjectsListener} .
     *
     * @param area The area from which all the landmarks need to be returned.
     * @param categoryId If not set (invalid or -2), then all the landmarks will be returned. If the category id
     * is UncategorizedLandmarkCategId only the landmark which are not assigned to any category will be returned.
     */
    external fun getLandmarksByArea(
        area: GeographicArea,
        categoryId: Int = LandmarkBrowseSessionSettings.InvalidLandmarkCategId
    ): ArrayList<Landmark>?

    /**
     * Gets a specific landmark, identified by id, from the current LandmarkStore.
     * @return The landmark with the id specified or null if not found.
     */
    external fun getLandmark(landmarkId: Int): Landmark?

    /**
     * Adds a landmark to the current LandmarkStore.
     * @return Identifier of the new landmark. Returns InvalidLandmarkId in case of error, e.g., if the name isn't set.
     */
    external fun addLandmark(value: Landmark, categoryId: Int = -1): Int

    /**
     * Tries to update the provided landmark in the current LandmarkStore. The landmark will be updated only
     * if it exists in the current LandmarkStore, it has been obtained from the current LandmarkStore
     * and no change to it's identity fields (uuid and authority id) has been made on it's data object.
     * @return The status of the operation - eSuccess for success .
     */
    external fun updateLandmark(value: Landmark): Int

    /**
     * Deletes a landmark, identified by landmarkId, from the current landmark store.
     */
    external fun removeLandmark(landmarkId: Int): Int

    /**
     * Deletes all landmarks for that are contained in the current LandmarkStore.
     * @return The number of landmarks removed from the current LandmarkStore
     */
    external fun removeAllLandmarks(): Int

    /**
     * Returns the list with all categories from the current LandmarkStore. Note that the returned list may be empty but
     * this doesn't imply that there are no landmarks found.
     */
    fun getCategories() = categories()

    /**
     * Returns the categories of the landmark with the given id.
     */
    external fun getCategories(landmarkId: Int): ArrayList<LandmarkCategory>?

    /**
     * Gets a specific landmark category, identified by categoryId, from the current LandmarkStore.
     */
    external fun getCategoryById(categoryId: Int): LandmarkCategory?

    /**
     * Adds a new Landmark category to the current LandmarkStore.
     * @param value see class LandmarkCategory
     * @return Identifier of the new landmark. Returns InvalidLandmarkId in case of error, e.g., if the name isn't set.
     */
    external fun addCategory(value: LandmarkCategory): Int

    /**
     * Updates the provided category in the current LandmarkStore.
     * @return The status of the operation - LandmarkError_ObjectNotFound if the category wasn't found, eSuccess for success.
     */
    external fun updateCategory(value: LandmarkCategory): Int

    /**
     * Removes the specified landmark category from the current landmark store.
     * @return The status of the operation. LandmarkError_ObjectNotFound when the category wasn't found or success otherwise.
     * @param categoryId The category id to be removed
     * @param removeLmkContent If true, all the landmarks associated with the category will be deleted from the current LandmarkStore
     * otherwise the category will be not used for the landmarks that are associated with the category.
     * Typically all Landmark objects that are associated with a specific category will have the categoryId member containing
     * the specific category id of the pCategory.
     */
    external fun removeCategory(categoryId: Int, removeLmkContent: Boolean = false): Int

    /**
     * Assigns an existing category to the specified landmark in the provided category. If the category is LandmarkModel::InvalidLandmarkCategId
     * then the category will be unassigned from the pLandmark. The category will remain in the current LandmarkStore.
     * @return The status of the operation. LandmarkError_ObjectNotFound when the category wasn't found or success otherwise.
     * @param landmark The Landmark to be modified.
     * @param categoryId The id of the category to be associate with the landmark, if the id is LandmarkModel::InvalidLandmarkCategId
     * then the category is unassigned fro the given landmark.
     */
    external fun setLandmarkCategory(landmark: Landmark, categoryId: Int): Int

    /**
     * Create a new session associated with the current LandmarkStore.
     */
    external fun createLandmarkBrowseSession(settings: LandmarkBrowseSessionSettings = LandmarkBrowseSessionSettings()):
            LandmarkBrowseSession?

    /**
     * Return true if the current LandmarkStore works in Fast Update mode. False otherwise.
     */
    external fun isFastUpdateMode(): Boolean

    /**
     * Changes the operation mode of the current LandmarkStore to Fast Update Mode.
     * During the Fast Update Mode the updates are not persisted to the file system.
     * The LandmarkStore should be in its eOperationalMode_FastUpdate only for a very short period of time (only for providers
     * that use the V8 SDK map manager).
     * This mode is used to improve performance when bulk insertion is done, or just to keep the provider just in the state long enough
     * to allow some modification to commit to be reported to the views.
     * After the end of the update sequence the LandmarkStore must be updated to the previous mode by using stopFastUpdateMode().
     * The view needs to be flushed with number of changes of objects greater than a threshold before the LandmarkStore
     * changes its operation mode eOperationalMode_Reload to some other mode. See [SessionSettings.setMaxObjects].
     * It has additional argument that can be set to specify a specific transaction id to be used. It is very dangerous to
     * set it manually and use it. The default one handles all the consistency states when the map manager decides to reload the content.
     * For advanced users only.
     */
    external fun startFastUpdateMode()

    /**
     * Changes the operation mode of the current LandmarkStore to the default one.
     * Requires a start sequence previously performed. During the Fast Update Mode the updates
     * are not persisted to the file system. The LandmarkStore should be in the Fast Update Mode only for a very short period
     * of time. This mode is used to improve performance when bulk insertion is done, or just to keep the provider in this state
     * long enough to allow some modification to commit to be reported to the views. After the end of the update sequence
     * the LandmarkStore should be updated to the normal mode by using stopFastUpdateMode().
     * @param discard In case of a bad update this function should be called to end the transaction in a safe manner to
     * the disk. For the providers that are using the old SDK it will help to save the valid image.
     */
    external fun stopFastUpdateMode(discard: Boolean = false)
}
