package com.lorvonex.sdk.content

import android.util.Log
import com.lorvonex.sdk.core.ProgressListener
import com.lorvonex.sdk.util.GemNativeObj

/**
 * The only constructor is private and takes an address. This class cannot be created empty from
 * Kotlin; it only wraps an existing native updater.
 */
class ContentUpdater private constructor(address: Long) : GemNativeObj(address) {
    /**
     * Returns the items that are part of the content that the updater is updating
     */
    val items: ArrayList<ContentStoreItem>
        get() = items()

    private external fun items(): ArrayList<ContentStoreItem>


    /**
     * Returns the type of content of the updater
     */
    val contentType: EContentType
        get() {
            // The native content type is matched against EContentType by parsing each entry's
            // toString() as an Int. An unknown value is logged, and then the `!!` throws.
            val nContentType = nContentType()

            // Looks up the enum entry whose string form is the native value
            val contentType = try {
                EContentType.values().first { it.toString().toInt() == nContentType }
            } catch (e: Exception) {
                Log.e("GEMSDK", "EnumHelp.fromInt ERROR. Type: ${EContentType::class}, value: $nContentType  !!")
                null
            }

            return contentType!!
        }

    private external fun nContentType(): Int


    /**
     * Returns the status of the ContentUpdater
     */
    val status: EContentUpdaterStatus
        get() {
            // The same lookup is used for EContentUpdaterStatus. A status with no matching entry
            // ends in a NullPointerException rather than a null result.
            val nStatus = nStatus()

            // Looks up the enum entry whose string form is the native value
            val status = try {
                EContentUpdaterStatus.values().first { it.toString().toInt() == nStatus }
            } catch (e: Exception) {
                Log.e("GEMSDK", "EnumHelp.fromInt ERROR. Type: ${EContentUpdaterStatus::class}, value: $nStatus  !!")
                null
            }

            return status!!
        }

    private external fun nStatus(): Int


    /**
     * Returns the update progress
     */
    val progress: Int
        get() = progress()

    private external fun progress(): Int

    /**
     * Returns true if one or more items are available to be updated
     */
    external fun canApply(): Boolean


    /**
     * Applies the updates
     * @return One of the error codes: [GemError.NoError], [GemError.Unknown], [GemError.InProgress],
     * [GemError.Busy], [GemError.NotAllowed], [GemError.InsufficientSpace], [GemError.NetworkError],
     */
    external fun apply(): Int


    /**
     * Starts update of the items using an **_async_** download process
     *
     * @param listener The callback [ProgressListener] to be called for tracking the download progress.
     * @return One of the error codes: GemError.NoError, GemError.Unknown, GemError.InProgress,
     * GemError.Busy, GemError.NotAllowed, GemError.InsufficientSpace, GemError.NetworkError,
     */
    external fun update(allowChargeNetwork: Boolean, listener: ProgressListener): Int


    /**
     * Cancels an update that is currently in progress.
     */
    external fun cancel()


    /**
     * Returns true if a download from [update] has started
     */
    external fun isStarted(): Boolean

    /**
     * Unlike the other native wrappers here, this class overrides releaseNative but not
     * nativeAlloc. That is consistent with it having no public constructor.
     */
    external override fun releaseNative(address: Long)
}
