package com.lorvonex.sdk.core

import com.lorvonex.sdk.d3scene.OverlayItem
import com.lorvonex.sdk.places.Coordinates
import com.lorvonex.sdk.sensordatasource.DataSource
import com.lorvonex.sdk.sensordatasource.PositionService
import com.lorvonex.sdk.util.GemNativeObj
import com.lorvonex.sdk.util.Util

import java.util.ArrayList

/**
 * Class to manage and display social reports and labels.
 *
 * The SDK displays social reports on the map as icons.
 *
 * The SocialOverlay.onStarted and SocialOverlay.onCompleted events provide feedback about the async operations of the SocialOverlay.
 */
object SocialOverlay : GemNativeObj() {

    external override fun nativeAlloc(): Long
    external override fun releaseNative(address: Long)

    /**
     * All three may return null, and the public properties pass that null through unchanged and
     * uncached.
     */
    private external fun reportsOverlayInfo(): SocialReportsOverlayInfo?
    private external fun labelsOverlayInfo(): SocialLabelsOverlayInfo?
    private external fun transferStatistics(): TransferStatistics?

    /**
     * Get the [SocialReportsOverlayInfo] object containing the SocialOverlay reports data.
     */
    val reportsOverlayInfo: SocialReportsOverlayInfo?
        get() = reportsOverlayInfo()

    /**
     * Get the [SocialLabelsOverlayInfo] object containing some metadata about the labels.
     *
     * This object can be used also to retrieve the unique id of the logged in user.
     */
    val labelsOverlayInfo: SocialLabelsOverlayInfo?
        get() = labelsOverlayInfo()

    /** The transfer statistics object. */
    val transferStatistics: TransferStatistics?
        get() = transferStatistics()

    /**
     * Set listener that will be called when any async operation from [SocialOverlay]
     * starts.
     */
    private var onStarted: ((Boolean) -> Unit)? = null

    /**
     * An explicit getter and setter replace a public var. The listener reads through getOnStarted,
     * so whichever callback is set when a start event arrives is the one used.
     */
    fun getOnStarted(): ((Boolean) -> Unit)? {
        return onStarted
    }

    /**
     * Passing null clears the callback, and later start events are then dropped.
     */
    fun setOnStarted(onStarted: ((Boolean) -> Unit)?) {
        this.onStarted = onStarted
    }

    /**
     * errorCode and hint are forwarded unchanged from notifyComplete.
     */
    private var onCompleted: ((errorCode: Int, hint: String) -> Unit)? = null

    /**
     * Set progress listener that will be called when any async operation from [SocialOverlay]
     * ends.
     */
    fun getOnCompleted(): ((errorCode: Int, hint: String) -> Unit)? {
        return onCompleted
    }

    /**
     * Passing null clears the callback, and later completion events are then dropped.
     */
    fun setOnCompleted(onCompleted: ((errorCode: Int, hint: String) -> Unit)?) {
        this.onCompleted = onCompleted
    }

    /**
     * Bridges progress events to the onStarted and onCompleted callbacks.
     */
    private val listener = object : ProgressListener() {
        override fun notifyStart(hasProgress: Boolean) {
            // The callback is read once and captured by the posted block, so replacing it
            // afterwards does not change which one fires. When none is set, nothing is posted.
            getOnStarted()?.let {
                // Delivered through Util.postOnMain rather than on the thread that called
                // notifyStart.
                Util.postOnMain { it(hasProgress) }
            }
        }

        // Same pattern as notifyStart: read once, skipped when null, then posted to main.
        override fun notifyComplete(errorCode: Int, hint: String) {
            getOnCompleted()?.let {
                // errorCode and hint reach the callback exactly as received.
                Util.postOnMain { it(errorCode, hint) }
            }
        }
    }

    /**
     * Asynchronously prepares internal data to allow reports upload and updates the current customer data.
     *
     * The function will get the current logged in user from the online servers, update its values (label categories and reports categories)
     * and prepare internal structures that will be filled based on the specific localization.
     *
     * The function will take the current location from the dataSource parameter and will try to
     * find the best localization content based on it.
     *
     * @param categoryId The report category ID.
     * @param dataSource  The data source to get the location information. Defaults to the current SDK main data source ([PositionService.dataSource]).
     * @return The task ID for the task created by this operation that will be used to identify this task during progress updates.
     */
    external fun prepareReporting(
        categoryId: Int = 0,
        dataSource: DataSource? = PositionService.dataSource
    ): Int

    /**
     * Asynchronously prepares internal data to allow reports upload and updates the current customer data.
     *
     * The function will get the current logged in user from the online servers, update its values (label categories and reports categories)
     * and prepare internal structures that will be filled based on the specific localization.
     *
     * The function will take the location from the coordinates parameter and will try to find the best localization content based on it.
     *
     * @param coordinates  The coordinates in which the reports snapshot will be created.
     * @param categoryId The report category ID.
     * @return The task ID for the task created by this operation that will be used to identify this task during progress updates.
     */
    external fun prepareReportingWithCoordinates(coordinates: Coordinates, categoryId: Int = 0): Int

    /**
     * Asynchronously cancels the operations associated with a listener.
     *
     * @param listener The listener of the operations to be canceled.
     */
    external fun cancel(listener: ProgressListener)

    /**
     * Asynchronously reports the specified event.
     *
     * The function extracts the current user information and the location (coordinates, address text, address id) from the internal structures
     * built on the last prepareReporting() function.
     *
     * @param prepareId The unique ID associated with the last "prepareReporting" call.
     * @param categoryId The category of the reported event.
     * @param listener The listener associated with this action.
     * @param description The textual description of the report.
     * @param params The extra parameters of the report.
     * @param snapshot The snapshot of the report.
     * @return The task ID for the task created by this operation that will be used to identify this task during progress updates.
     */
    external fun report(
        prepareId: Int,
        categoryId: Int,
        listener: ProgressListener,
        description: String? = null,
        params: ArrayList<Parameter>? = null,
        snapshot: Image? = null
    ): Int

    /**
     * Asynchronously gets the snapshot of an OverlayItem of type SocialReportOverlayItem.
     *
     * @param item The input reported item.
     * @param image The snapshot image.
     * @param listener The listener associated with this action.
     * @return The task ID for the task created by this operation that will be used to identify this task during progress updates.
     */
    external fun getReportSnapshot(item: OverlayItem, image: Image?, listener: ProgressListener): Int

    /**
     * Set a listener that will manage the label elements. This function will register the label listener and ensure that the SDK will request the label details (like images) from the user.
     *
     * @param labelCategoryId The labels category.
     * @param listener The custom label listener.
     * @return The task ID for the task created by this operation that will be used to identify this task during progress updates.
     */
    external fun setLabelsListener(labelCategoryId: Int, listener: SocialLabelListener?): Int

    /**
     * Asynchronously adds a label to the result item and uploads it to the online site.
     *
     * @param result The result item.
     * @param coordinates The coordinates of the label.
     * @param image The label image.
     * @param name The label name.
     * @param details Buffer containing specific details about the label.
     * @param validitySec The validity of the label, in seconds.
     * @param listener The listener associated with this action.
     * @param labelCategoryId The category ID of the label.
     * @return The task ID for the task created by this operation that will be used to identify this task during progress updates.
     */
    external fun addLabel(
        result: OverlayItem,
        coordinates: Coordinates,
        image: String,
        name: String,
        details: DataBuffer,
        validitySec: Int,
        listener: ProgressListener,
        labelCategoryId: Int = -1
    ): Int

    /**
     * Asynchronously adds a comment (reply) to an existing report.
     *
     * @param item The input report item.
     * @param comment The comment to be added for the report.
     * @param listener The listener associated with this action.
     * @return The task ID for the task created by this operation that will be used to identify this task during progress updates.
     */
    external fun addComment(item: OverlayItem, comment: String, listener: ProgressListener): Int

    /**
     * Asynchronously confirms an existing report.
     *
     * @param item The input report item.
     * @param listener The listener associated with this action.
     * @return The task ID for the task created by this operation that will be used to identify this task during progress updates.
     */
    external fun confirmReport(item: OverlayItem, listener: ProgressListener): Int

    /**
     * Asynchronously updates a report.
     *
     * @param item The input report item.
     * @param params The list of parameters to be updated.
     * @param listener The listener associated with this action.
     * @return The task ID for the task created by this operation that will be used to identify this task during progress updates.
     */
    external fun updateReport(item: OverlayItem, params: ArrayList<Parameter>, listener: ProgressListener): Int

    /**
     * Asynchronously denies a report.
     *
     * @param item The input report item.
     * @param listener The listener associated with this action.
     * @return The task ID for the task created by this operation that will be used to identify this task during progress updates.
     */
    external fun denyReport(item: OverlayItem, listener: ProgressListener): Int

    /**
     * Asynchronously removes a report.
     *
     * @param item The input report item.
     * @param listener The listener associated with this action.
     * @return The task ID for the task created by this operation that will be used to identify this task during progress updates.
     */
    external fun deleteReport(item: OverlayItem, listener: ProgressListener): Int

    /**
     * Register an [SocialOverlayItemListener] to specified overlay item.
     */
    external fun registerOverlayItemListener(item: OverlayItem, listener: SocialOverlayItemListener?)

    /**
     * Unregisters an [SocialOverlayItemListener] to specified overlay item.
     */
    external fun unregisterOverlayItemListener(item: OverlayItem, listener: SocialOverlayItemListener?)
}
