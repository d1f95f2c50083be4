package com.lorvonex.sdk.d3scene

import com.lorvonex.sdk.core.GemError
import com.lorvonex.sdk.core.Image
import com.lorvonex.sdk.core.Parameter
import com.lorvonex.sdk.core.ProgressListener
import com.lorvonex.sdk.core.Size
import com.lorvonex.sdk.places.Coordinates
import com.lorvonex.sdk.util.GEMLog
import com.lorvonex.sdk.util.GemCall
import com.lorvonex.sdk.util.GemList
import com.lorvonex.sdk.util.GemNativeObj
import com.lorvonex.sdk.util.Util

/**
 * Represents a data object added to a [Map Overlay][OverlayInfo], with basic information of it.
 */
class OverlayItem : GemNativeObj
{
    constructor() : super()

    /**
     * Gets the item's unique identifier, generated automatically based on the overlay uid and the item's creation date.
     */
    val uid: Long get() = uid()

    /**
     * Get the Overlay information.
     */
    val overlayInfo: OverlayInfo get() = overlayInfo()

    /**
     * Gets the overlay uid.
     */
    val overlayUid: Int get() = overlayUid()

    /**
     * Gets the item's global coordinates.
     */
    val coordinates: Coordinates get() = coordinates()

    /**
     * Gets the overlay item's name or description
     */
    val name: String get() = name()

    /**
     * Gets the main image available for this overlay item, visualisation purposes.
     *
     * @return (Image) - The main available image
     */
    val image: Image get() = image()

    /**
     * Gets the preview data.
     *
     * @param type   -  Type of preview data.
     */
    fun getPreviewData(type: EPreviewDataType): String = nGetPreviewData(type.value)

    /**
     * Gets the preview extended data, restricted by the given stop schedule filter.
     * An empty filter requests the unfiltered data.
     */
    fun getPreviewExtendedData(list: GemList<Parameter>, listener: ProgressListener, filter: PTStopScheduleFilter): Int {
        // An empty filter goes to the unfiltered native call, so the filtered variant never
        // receives empty id, line and heading arrays.
        if (filter.isEmpty)
            return getPreviewExtendedData(list, listener)
        // The native call takes the filter fields by position: maxRows, window and time fill the
        // corridor, increment and refTime parameters, so keep this order.
        return nGetPreviewExtendedDataFiltered(list, listener, filter.routeIds.toLongArray(), filter.lineNames.toTypedArray(), filter.headings.toTypedArray(), filter.maxRows, filter.window, filter.time, filter.shapes)
    }

    /**
     * Get the public transport stop info associated to this overlay item.
     *
     * @param onCompleted Callback to be called when the operation completes. The callback receives the public transport stop info or `null` if the operation fails.
     * @return Error code or 0 if no error occurred during initialization.
     */
    fun getPTStopInfo(onCompleted: (PTStopInfo?) -> Unit): Int {
        // Only items of the public transport overlay have stop info. Other items get null on the
        // main thread and -4, and no native request is made.
        if (this.overlayUid != ECommonOverlayId.PublicTransport.value) {
            Util.postOnMain { onCompleted(null) }
            return GemError.NotSupported
        }
        // The listener owns the parameter list that the native request fills, and it releases
        // itself once loading completes.
        val listener = PTStopInfoListener(onCompleted)
        val errorCode = this.getPreviewExtendedData(listener.parameters, listener)
        // When the request fails to start, the listener is released here and the callback still
        // receives null, so the caller gets an answer.
        if (errorCode != 0) {
            listener.release()
            Util.postOnMain { onCompleted(null) }
        }
        return errorCode
    }

    /**
     * Get the public transport stop info associated to this overlay item.
     *
     * @param filter Advanced filter settings for the stop schedule data.
     * @param onCompleted Callback to be called when the operation completes. The callback receives the public transport stop info or `null` if the operation fails.
     * @return Error code or 0 if no error occurred during initialization.
     */
    fun getPTStopInfo(filter: PTStopScheduleFilter, onCompleted: (PTStopInfo?) -> Unit): Int {
        // These are the same rules as the unfiltered overload. The filter is applied only for
        // public transport items.
        if (this.overlayUid != ECommonOverlayId.PublicTransport.value) {
            Util.postOnMain { onCompleted(null) }
            return GemError.NotSupported
        }
        val listener = PTStopInfoListener(onCompleted)
        val errorCode = this.getPreviewExtendedData(listener.parameters, listener, filter)
        if (errorCode != 0) {
            listener.release()
            Util.postOnMain { onCompleted(null) }
        }
        return errorCode
    }

    //auto-generated
    private constructor(address: Long) : super(address)

    private constructor(address: Long, isRef: Boolean) : super(address, isRef)

    override external fun releaseNative(releaseParams: Long)

    override external fun nativeAlloc(): Long

    external fun assign(value: OverlayItem)

    val categoryId: Int
        get() = categoryId()

    private external fun uid(): Long

    private external fun overlayInfo(): OverlayInfo

    private external fun overlayUid(): Int

    private external fun coordinates(): Coordinates

    private external fun name(): String

    private external fun categoryId(): Int

    private external fun image(): Image

    private external fun nGetPreviewData(type: Int): String

    external fun getPreviewData(): ArrayList<Parameter>

    external fun getPreviewUrl(webViewSize: Size): String

    external fun hasPreviewExtendedData(): Boolean

    external fun getPreviewExtendedData(parameters: GemList<Parameter>?, listener: ProgressListener?): Int

    private external fun nGetPreviewExtendedDataFiltered(parameters: GemList<Parameter>?, listener: ProgressListener?, ids: LongArray, lines: Array<String>, headings: Array<String>, corridor: Int, increment: Int, refTime: Long, shouldGetShapes: Boolean): Int

    external fun cancelGetPreviewExtendedData(finishCallbackListener: ProgressListener?)

    // Collects the extended data into parameters and converts it to PTStopInfo when loading
    // completes.
    private class PTStopInfoListener(val onCompleted: (PTStopInfo?) -> Unit) : ProgressListener() {
        val parameters = GemList(Parameter::class)

        override fun notifyComplete(errorCode: Int, hint: String) {
            var result: PTStopInfo? = null
            if (errorCode == 0) {
                try {
                    // A parse failure is logged and reported as null, and it is not thrown out of
                    // notifyComplete.
                    result = PTStopInfo.fromParameters(parameters.asArrayList())
                } catch (e: IllegalArgumentException) {
                    GEMLog.error(this, "Unable to parse the public transport stop info: ${e.message}")
                }
            }
            // The result is delivered on the main thread. Release is posted and not run inline, so
            // the listener is not freed from inside its own notifyComplete.
            Util.postOnMain { onCompleted(result) }
            GemCall.postAsync { release() }
        }
    }
}
