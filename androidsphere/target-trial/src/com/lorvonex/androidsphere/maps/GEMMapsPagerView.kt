package com.lorvonex.androidsphere.maps

import android.content.Intent
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.pager.PagerView

/**
 * Routes view-level calls to the MapsPagerActivity registered under the same view id. Calls for an
 * id with no registered activity do nothing.
 */
@Suppress("unused")
object GEMMapsPagerView : PagerView() {

    /** Contains all the maps activities (pagers) created. */
    private val mapsActivitiesMap = HashMap<Long, MapsPagerActivity>()

    /**
     * Needed for opening the view
     */
    fun registerActivity(viewId: Long, mapsActivity: MapsPagerActivity) {

        // Only the first registration of an id notifies the SDK and is stored. A later activity
        // with the same id is ignored and the first one stays in the map.
        if (!mapsActivitiesMap.containsKey(viewId)) {

            GEMSdk.post { didCreateView(viewId) }

            mapsActivitiesMap[viewId] = mapsActivity
        }
    }

    /**
     * Needed for closing the view
     */
    fun unregisterActivity(viewId: Long) {
        // After removal, posted refreshes for this id do nothing, and onViewClosed will then
        // report the close to the SDK.
        mapsActivitiesMap.remove(viewId)
    }

    /**
     * The new activity receives the id in the "viewId" extra. If there is no top activity when the
     * post runs, nothing is started.
     */
    private fun open(viewId: Long) {
        GEMApplication.uiHandler.post {
            val intent = Intent(GEMApplication.applicationContext, MapsPagerActivity::class.java)
            intent.putExtra("viewId", viewId)
            GEMApplication.topActivity?.startActivity(intent)
        }
    }

    /**
     * Close the view.
     *
     * @param viewId The id of the view.
     */
    private fun close(viewId: Long) {
        // Only finishes the activity. The map entry stays until unregisterActivity is called.
        GEMApplication.uiHandler.post { mapsActivitiesMap[viewId]?.finish() }
    }

    /**
     * Notifies the Sdk that the view has been closed, if no activity is registered for it.
     *
     * @param viewId The id of the view.
     */
    fun onViewClosed(viewId: Long) {
        // This method does not remove the id. The SDK is told about the close only if
        // unregisterActivity ran first; otherwise the call does nothing.
        if (!mapsActivitiesMap.containsKey(viewId)) {
            GEMSdkCall.execute { didCloseView(viewId) }
        }
    }

    /**
     * Refreshes the data for items in the specified page.
     *
     * @param viewId The view id.
     * @param page The page for which to refresh the data.
     * @param section The section for which to refresh the data.
     * @param item The item for which to refresh the data.
     */
    fun refreshItem(viewId: Long, page: Int, section: Int, item: Int) {
        // The lookup runs on the UI thread when the post executes, so an activity unregistered in
        // between is skipped.
        GEMApplication.uiHandler.post {
            val mapsPagerActivity = mapsActivitiesMap[viewId]
            mapsPagerActivity?.refreshItem(page, section, item)
        }
    }

    fun addImageLoaderRequest(viewId: Long, page: Int, section: Int, item: Int) {
        // Unlike the other calls, this one is not posted. It runs on the caller's thread and reads
        // the map directly.
        val mapsPagerActivity = mapsActivitiesMap[viewId]
        mapsPagerActivity?.addImageLoaderRequest(page, section, item)
    }

    /**
     * Shows the busy indicator.
     *
     * @param viewId The view id.
     */
    private fun showBusyIndicator(viewId: Long) {
        GEMApplication.uiHandler.post {
            mapsActivitiesMap[viewId]?.showBusyIndicator()
        }
    }

    /**
     * Hides the busy indicator.
     *
     * @param viewId The view id.
     */
    private fun hideBusyIndicator(viewId: Long) {
        GEMApplication.uiHandler.post {
            mapsActivitiesMap[viewId]?.hideBusyIndicator()
        }
    }

    /**
     * Refreshes item in all pages.
     *
     * @param viewId The view id.
     */
    private fun refreshItemsInAllPages(viewId: Long) {
        GEMApplication.uiHandler.post {
            mapsActivitiesMap[viewId]?.refreshItemsInAllPages()
        }
    }

    /**
     * Refreshes the data for items in the specified page.
     *
     * @param viewId The view id.
     * @param page The page for which to refresh the data.
     */
    private fun refreshItems(viewId: Long, page: Int) {
        GEMApplication.uiHandler.post {
            mapsActivitiesMap[viewId]?.refreshItems(page)
        }
    }

    /**
     * Refreshes the data for the specified item.
     *
     * @param viewId The view id.
     * @param page The page for which to refresh the data.
     * @param section The section for which to refresh the data.
     * @param item The item for which to refresh the data.
     * @param progress The new value of the progress for the specific item.
     */
    private fun refreshItemProgress(viewId: Long, page: Int, section: Int, item: Int, progress: Float) {
        // The map lookup happens on the UI thread at run time, not when the call is made.
        GEMApplication.uiHandler.post {
            mapsActivitiesMap[viewId]?.refreshItemProgress(page, section, item, progress)
        }
    }

    /**
     * Refreshes the data for the specified item.
     *
     * @param viewId The view id.
     * @param page The page for which to refresh the data.
     * @param section The section for which to refresh the data.
     * @param item The item for which to refresh the data.
     */
    private fun refreshItemStatus(viewId: Long, page: Int, section: Int, item: Int) {
        GEMApplication.uiHandler.post {
            mapsActivitiesMap[viewId]?.refreshItemStatus(page, section, item)
        }
    }

    /**
     * Forces the page to refresh the "no data available" label.
     *
     * @param viewId The view id.
     * @param page The page for which to refresh the label.
     * @param text The label text.
     * @param description The label description.
     */
    private fun refreshNoDataSection(viewId: Long, page: Int, text: String, description: String) {
        GEMApplication.uiHandler.post {
            mapsActivitiesMap[viewId]?.refreshNoDataSection(page, text, description)
        }
    }

    /**
     * Updates the state of the specified header button
     *
     * @param viewId The view id.
     * @param page The page.
     * @param buttonIndex The button index.
     * @param enabled If true, the button will be enabled. Otherwise it will be disabled.
     */
    private fun refreshHeaderButtonState(viewId: Long, page: Int, buttonIndex: Int, enabled: Boolean) {
        GEMApplication.uiHandler.post {
            mapsActivitiesMap[viewId]?.refreshHeaderButtonState(page, buttonIndex, enabled)
        }
    }

    /**
     * Refresh the items selection state for the specified page
     * @param viewId The view id.
     * @param page The page index for which to refresh the selection.
     */
    private fun refreshItemsSelection(viewId: Long, page: Int) {
        GEMApplication.uiHandler.post {
            mapsActivitiesMap[viewId]?.refreshItemsSelection(page)
        }
    }

    /**
     * Refresh the state of the edit buttons (update and delete) - enabled or disabled
     * @param viewId The view id.
     * @param page The page index for which to refresh the buttons.
     */
    private fun refreshEditButtons(viewId: Long, page: Int) {
        GEMApplication.uiHandler.post {
            mapsActivitiesMap[viewId]?.refreshEditButtons(page)
        }
    }

    /**
     * Enable the items selection for the specified page
     * @param viewId The view id.
     * @param page The page index for which to enable the selection.
     */
    private fun enableItemsSelection(viewId: Long, page: Int) {
        GEMApplication.uiHandler.post {
            mapsActivitiesMap[viewId]?.enableItemsSelection(page)
        }
    }

    /**
     * Disable the items selection for the specified page
     * @param viewId The view id.
     * @param page The page index for which to disable the selection.
     */
    private fun disableItemsSelection(viewId: Long, page: Int) {
        GEMApplication.uiHandler.post {
            mapsActivitiesMap[viewId]?.disableItemsSelection(page)
        }
    }
}
