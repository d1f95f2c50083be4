package com.lorvonex.sdk.content

import android.util.Log
import com.lorvonex.sdk.core.GemSdk
import com.lorvonex.sdk.core.Image
import com.lorvonex.sdk.core.Language
import com.lorvonex.sdk.core.Parameter
import com.lorvonex.sdk.core.ProgressListener
import com.lorvonex.sdk.core.Version
import com.lorvonex.sdk.util.GemNativeObj

/**
 * The [ContentStoreItem] class represents an item from the ContentStore.
 */
class ContentStoreItem : GemNativeObj {
    /**
     * Only this no-argument constructor is public. Instances that wrap an existing native address
     * can be made only through the private constructors below.
     */
    constructor() : super()

    private constructor(address: Long) : super(address)

    private constructor(address: Long, isRef: Boolean) : super(address, isRef)

    /**
     * Proxy method to get the name of the item
     */
    val name: String
        get() = name()

    /**
     * Native method to get the name of the item
     */
    private external fun name(): String


    /**
     * Proxy method to get the ID of the item.
     */
    val id: Long
        get() = id()

    /**
     * Native method to get the ID of the item.
     */
    private external fun id(): Long


    /**
     * Proxy method to get the chapter name of the item.
     */
    val chapterName: String
        get() = chapterName()

    /**
     * Native method to get the chapter name of the item.
     */
    private external fun chapterName(): String


    /**
     * Proxy method to get the country codes of the item.
     */
    val countryCodes: ArrayList<String>
        get() = countryCodes()

    /**
     * Native method to get the country codes of the item.
     */
    private external fun countryCodes(): ArrayList<String>


    /**
     * Proxy method to get the language of the item.
     */
    val language: Language
        get() = language()

    /**
     * Native method to get the language of the item.
     */
    private external fun language(): Language


    /**
     * Proxy method to get the type of the item.
     * @see EContentType
     */
    val type: EContentType
        get() {
            // The lookup never returns null. An unknown native value is logged, and then the `!!`
            // below throws a NullPointerException.
            val nType = nType()

            // Looks up the enum entry whose string form is the native value
            val contentType = try {
                // This relies on EContentType.toString() returning the numeric value as text. For
                // example, a native 3 matches the entry whose toString() is "3". If no entry
                // matches, first() throws NoSuchElementException. If a toString() is not numeric,
                // toInt() throws NumberFormatException. Both are caught below.
                EContentType.values().first { it.toString().toInt() == nType }
            } catch (e: Exception) {
                Log.e("GEMSDK", "EnumHelp.fromInt ERROR. Type: ${EContentType::class}, value: $nType  !!")
                null
            }

            // After a failed lookup the caller gets an exception here, not a null value.
            return contentType!!
        }

    /**
     * Native method to get the type of the item.
     * @see EContentType
     */
    private external fun nType(): Int


    /**
     * Proxy method to get the file name of the item.
     * The user is advised to use this name as the destination name when storing the file on disk.
     */
    val fileName: String
        get() = filename()

    /**
     * Native method to get the file name of the item.
     * The user is advised to use this name as the destination name when storing the file on disk.
     */
    private external fun filename(): String


    /**
     * Proxy method to get the client version of the item.
     */
    val clientVersion: Version
        get() = clientVersion()

    /**
     * Native method to get the client version of the item.
     */
    private external fun clientVersion(): Version


    /**
     * Proxy method to get the total size (in bytes) of the item (including the files that are already stored on disk).
     */
    val totalSize: Long
        get() = totalSize()

    /**
     * Native method to get the total size (in bytes) of the item (including the files that are already stored on disk).
     */
    private external fun totalSize(): Long


    /**
     * Proxy method to get the available free space needed to download and store the remaining files (in bytes).
     */
    val availableSize: Long
        get() = availableSize()

    /**
     * Native method to get the available free space needed to download and store the remaining files (in bytes).
     */
    private external fun availableSize(): Long

    /**
     * Downloads the item, along with any supporting data.
     * The function can be paused.
     *
     * @param listener The ProgressListener used to report progress.
     * @param savePolicy The data save policy that should be used. Default: the one set in [GemSdk]
     * @param allowChargedNetworks If false, downloading will not occur on charged networks (not WiFi). Default: true
     *
     * @return One of the error codes: [GemError.NoError], [GemError.Unknown], [GemError.InProgress],
     * [GemError.Busy], [GemError.NotAllowed], [GemError.InsufficientSpace], [GemError.NetworkError],
     */
    fun asyncDownload(
        listener: ProgressListener,
        savePolicy: GemSdk.EDataSavePolicy = GemSdk.EDataSavePolicy.UseDefault,
        allowChargedNetworks: Boolean = true
    ): Int {
        // The save policy crosses to native code as its integer value. UseDefault leaves the
        // choice to the policy set in GemSdk.
        return nAsyncDownload(listener, savePolicy.value, allowChargedNetworks)
    }

    /**
     * Native method to download the item, along with any supporting data.
     * The function can be paused.
     *
     * @param listener The ProgressListener used to report progress.
     * @param savePolicy The data save policy that should be used. Default: the one set in [GemSdk]
     * @param allowChargedNetworks If false, downloading will not occur on charged networks (not WiFi). Default: true
     *
     * @return One of the error codes: [GemError.NoError], [GemError.Unknown], [GemError.InProgress],
     * [GemError.Busy], [GemError.NotAllowed], [GemError.InsufficientSpace], [GemError.NetworkError],
     */
    private external fun nAsyncDownload(listener: ProgressListener, savePolicy: Int, allowChargedNetworks: Boolean): Int

    /**
     * Pauses the current download process.
     * State chages to [EContentStoreItemStatus.Paused]
     *
     * @return One of the error codes: [GemError.NoError], [GemError.Unknown]
     */
    external fun pauseDownload(): Int

    /**
     * Cancels the current async operation
     */
    external fun cancelDownload(): Int

    /**
     * Proxy method to get the status of the item.
     * @see EContentStoreItemStatus
     */
    val status: EContentStoreItemStatus
        get() {
            // This uses the same lookup rule as type: the entry whose toString() parses to the
            // native value wins. An unknown status is logged and then throws at the `!!`.
            val nStatus = nStatus()

            // Looks up the enum entry whose string form is the native value
            val contentItemStatus = try {
                // This depends on every EContentStoreItemStatus entry having a numeric toString().
                // A non-numeric one makes toInt() throw, and that counts as a failed lookup.
                EContentStoreItemStatus.values().first { it.toString().toInt() == nStatus }
            } catch (e: Exception) {
                Log.e("GEMSDK", "EnumHelp.fromInt ERROR. Type: ${EContentStoreItemStatus::class}, value: $nStatus  !!")
                null
            }

            // This throws a NullPointerException when the lookup above failed, so a status value
            // the enum does not know never reaches the caller.
            return contentItemStatus!!
        }

    /**
     * Native method to get the status of the item.
     * @see EContentStoreItemStatus
     */
    private external fun nStatus(): Int


    /**
     * Proxy method to get the download progress of the item, as a percentage value between 0 and 100.
     */
    val downloadProgress: Int
        get() = downloadProgress()

    /**
     * Native method to get the download progress of the item, as a percentage value between 0 and 100.
     */
    private external fun downloadProgress(): Int


    /**
     * This method checks if the current item can be deleted from the system.
     */
    external fun canDeleteContent(): Boolean


    /**
     * This method deletes all the files that belong to the current item.
     *
     * @return One of the error codes: [GemError.NoError], [GemError.InProgress],
     * [GemError.NotAllowed], [GemError.ContentNotFound]
     */
    external fun deleteContent(): Int


    /**
     * Checks if the item has been completely downloaded.
     */
    external fun isCompleted(): Boolean


    /**
     * Checks if the item has an image preview available.
     */
    external fun isImagePreviewAvailable(): Boolean


    /**
     * Proxy method to get the image preview (for thumbnails, for example) of the item.
     * The image must be available in the SDK resources (it must be locally available).
     */
    val imagePreview: Image
        get() = imagePreview()

    /**
     * Native method to get the image preview (for thumbnails, for example) of the item.
     * The image must be available in the SDK resources (it must be locally available).
     */
    private external fun imagePreview(): Image


    /**
     * Proxy method to get the content parameters of the item.
     * @see EContentParamsKeys
     */
    val contentParameters: ArrayList<Parameter>
        get() = contentParameters()

    /**
     * Native method to get the content parameters of the item.
     * @see EContentParamsKeys
     */
    private external fun contentParameters(): ArrayList<Parameter>


    /**
     * Proxy method to get the item update information for the current content item.
     * @see ContentStoreItem
     */
    val updateItem: ContentStoreItem?
        get() = updateItem()

    /**
     * Native method to get the item update information for the current content item.
     * @see ContentStoreItem
     */
    private external fun updateItem(): ContentStoreItem?


    /**
     * Proxy method to get the estimated size (in bytes) of the update process of the current content item.
     */
    val updateSize: Long
        get() = updateSize()

    /**
     * Native method to get the estimated size (in bytes) of the update process of the current content item.
     */
    private external fun updateSize(): Long


    /**
     * Proxy method to get a new version of the current content item.
     */
    val updateVersion: Version
        get() = updateVersion()

    /**
     * Native method to get a new version of the current content item.
     */
    private external fun updateVersion(): Version


    /**
     * Checks if the current content item can be updated.
     * @see [updateVersion]
     */
    external fun isUpdatable(): Boolean

    external fun setProgressListener(listener: ProgressListener)

    /**
     * Downloads the Content Store item.
     *
     * @param onStarted Used with [asyncDownload] to be notified when the background asynchronous process of the download has completed
     * so the user can interact with the item.
     * This is not the same as the download has finished.
     *
     * @param onProgress Used with [asyncDownload] to catch the current download progress. Values are between 0 and 100
     * @param onCompleted Used with [asyncDownload] to catch when asynchronous process of the download has completed
     * @param onStatusChanged Used with [asyncDownload] to catch when the status changes.
     *
     * @return One of the error codes: [GemError.NoError], [GemError.Unknown], [GemError.InProgress],
     * [GemError.Busy], [GemError.NotAllowed], [GemError.InsufficientSpace], [GemError.NetworkError],
     */
    fun asyncDownload(
        savePolicy: GemSdk.EDataSavePolicy = GemSdk.EDataSavePolicy.UseDefault,
        allowChargedNetworks: Boolean = true,
        onStarted: ((Boolean) -> Unit)? = null,
        onProgress: ((Int) -> Unit)? = null,
        onCompleted: ((Int, String) -> Unit)? = null,
        onStatusChanged: ((Int) -> Unit)? = null
    ): Int {
        // Each call builds a new listener from the given lambdas. A lambda left null is passed on
        // as null, so that event is not handled here.
        val progressListener = ProgressListener.create(
            onStarted = onStarted,
            onProgress = onProgress,
            onCompleted = onCompleted,
            onStatusChanged = onStatusChanged
        )

        // This delegates to the listener overload, so the return codes and the meaning of
        // savePolicy and allowChargedNetworks are the same for both overloads.
        return asyncDownload(progressListener, savePolicy, allowChargedNetworks)
    }

    /**
     * Native called method.
     */
    protected external override fun nativeAlloc(): Long

    /**
     * Native called method.
     */
    protected external override fun releaseNative(address: Long)
}
