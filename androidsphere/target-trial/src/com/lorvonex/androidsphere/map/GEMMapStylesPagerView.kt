package com.lorvonex.androidsphere.map

import android.content.Intent
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.pager.PagerView

/**
 *
 * Do the requests to Sphere to display the list in AndroidSphere, forward the user actions to Sphere
 * according to AndroidSphere requests. Do the requests to AndroidSphere to display the list in Sphere,
 * forward the user actions to AndroidSphere according to Sphere requests.  
 *
 */
object GEMMapStylesPagerView : PagerView() {

    // A hash map with view IDs as keys and bridge activities as values.
    private val mapStylesPagerActivitiesMap = HashMap<Long, MapStylesPagerActivity?>()

    // Keeps track of view creation in the SDK.
    fun registerActivity(viewId: Long, activity: MapStylesPagerActivity) {
        // Check if the specified view ID is not in the mapStylesPagerActivitiesMap.
        if (!mapStylesPagerActivitiesMap.containsKey(viewId)) {
            // Post a call to the SDK (Sphere) to create a view.
            GEMSdk.post {
                // Sent only the first time an ID is registered. A repeated call with the same ID
                // skips this whole block, so the SDK gets no second didCreateView and the map
                // keeps the activity stored first. The map entry is written after the post call
                // returns, but the shown code does not order it against when the posted block
                // runs.
                didCreateView(viewId)// Call didCreateView() on the SDK (Sphere).
            }
            // Associate the specified view ID with the provided bridge activity.
            mapStylesPagerActivitiesMap[viewId] = activity

        }
    }

    /**
     * Removing an ID that is absent changes nothing. Once an ID is removed, UI blocks already
     * queued for it find null and skip their activity call. A later registerActivity with the same
     * ID passes the containsKey check again and posts didCreateView a second time.
     */
    fun unregisterActivity(viewId: Long) {
        // Remove the entry with the specified viewId from the map.
        mapStylesPagerActivitiesMap.remove(viewId)
    }

    /**
     * The function is exposed to the Sphere SDK.
     *
     * This function is called from the Sphere SDK and may be run in a detached (non-UI) thread.
     *
     * @param viewId A unique identifier for the view to be opened.
     */
    private fun open(viewId: Long, previewImageDim: Float) {
        // Post the operation to be executed on the UI thread.
        GEMApplication.uiHandler.post {
            // Create an intent to open the MapStylesPagerActivity.
            val intent = Intent(GEMApplication.applicationContext, MapStylesPagerActivity::class.java)
            // Pass the view ID as an extra to identify the view.
            intent.putExtra("viewId", viewId)
            // The SDK's previewImageDim travels under the extra key "aspectRatio", not under its
            // own name, so a reader of this intent must use that key and read it as a Float. If
            // topActivity is null when the block runs, no activity starts, nothing registers for
            // viewId, and every later call for this ID finds no activity.
            intent.putExtra("aspectRatio", previewImageDim)
            // Start the activity screen.
            GEMApplication.topActivity?.startActivity(intent)
        }
    }

    /**
     * The function is exposed to the Sphere SDK.
     *
     * This function is called from the Sphere SDK and may be run in a detached (non-UI) thread.
     *
     * @param viewId A unique identifier for the view to be closed.
     */
    private fun close(viewId: Long) {
        // Post the operation to be executed on the UI thread.
        GEMApplication.uiHandler.post {
            // Retrieve the MapStylesPagerActivity associated with the specified view ID from the mapStylesPagerActivitiesMap.
            val activity = mapStylesPagerActivitiesMap[viewId]
            // Close the activity.
            activity?.finish()
        }
    }

    /**
     * The function is exposed to the Sphere SDK.
     *
     * This function is called from the Sphere SDK and may be run in a detached (non-UI) thread.
     *
     * @param viewId A unique identifier for the view for which busy indicator is to be shown.
     */
    private fun showBusyIndicator(viewId: Long) {
        // Post the operation to be executed on the UI thread.
        GEMApplication.uiHandler.post {
            // Retrieve the MapStylesPagerActivity associated with the specified view ID from the mapStylesPagerActivitiesMap.
            val activity = mapStylesPagerActivitiesMap[viewId]
            // Show busy indicator.
            activity?.showBusyIndicator()
        }
    }

    /**
     * The function is exposed to the Sphere SDK.
     *
     * This function is called from the Sphere SDK and may be run in a detached (non-UI) thread.
     *
     * @param viewId A unique identifier for the view for which busy indicator is to be hidden.
     */
    private fun hideBusyIndicator(viewId: Long) {
        // Post the operation to be executed on the UI thread.
        GEMApplication.uiHandler.post {
            // Retrieve the MapStylesPagerActivity associated with the specified view ID from the mapStylesPagerActivitiesMap.
            val activity = mapStylesPagerActivitiesMap[viewId]
            // Hide busy indicator.
            activity?.hideBusyIndicator()
        }
    }

    /**
     * The function is exposed to the Sphere SDK.
     *
     * This function is called from the Sphere SDK and may be run in a detached (non-UI) thread.
     *
     * @param viewId The ID of the view for which items are to be refreshed in all pages.
     */
    private fun refreshItemsInAllPages(viewId: Long) {
        // Post the operation to be executed on the UI thread.
        GEMApplication.uiHandler.post {
            // Retrieve the MapStylesPagerActivity associated with the specified view ID from the mapStylesPagerActivitiesMap.
            val activity = mapStylesPagerActivitiesMap[viewId]
            // Refresh items in all pages.
            activity?.refreshItemsInAllPages()
        }
    }

    /**
     * The function is exposed to the Sphere SDK.
     *
     * This function is called from the Sphere SDK and may be run in a detached (non-UI) thread.
     *
     * @param viewId The ID of the view for which items are to be refreshed.
     * @param pageIndex The index of the page whose items are to be refreshed.
     */
    private fun refreshItems(viewId: Long, pageIndex: Int) {
        // Post the operation to be executed on the UI thread.
        GEMApplication.uiHandler.post {
            // Retrieve the MapStylesPagerActivity associated with the specified view ID from the mapStylesPagerActivitiesMap.
            val activity = mapStylesPagerActivitiesMap[viewId]
            // Refresh items in the specified page.
            activity?.refreshItems(pageIndex)
        }
    }

    /**
     * The function is exposed to the Sphere SDK.
     *
     * This function is called from the Sphere SDK and may be run in a detached (non-UI) thread.
     *
     * @param viewId The ID of the view for which the item is to be refreshed.
     * @param page The index of the page containing the item.
     * @param index The index of the item to be refreshed in the list.
     */
    fun refreshItem(viewId: Long, page: Int, index: Int) {
        // Post the operation to be executed on the UI thread.
        GEMApplication.uiHandler.post {
            // Retrieve the MapStylesPagerActivity associated with the specified view ID from the mapStylesPagerActivitiesMap.
            val activity = mapStylesPagerActivitiesMap[viewId]
            // Refresh the item in the specified page.
            activity?.refreshItem(page, index)
        }
    }

    /**
     * The function is exposed to the Sphere SDK.
     *
     * This function is called from the Sphere SDK and may be run in a detached (non-UI) thread.
     *
     * @param viewId The ID of the view for which the item status is to be refreshed.
     * @param index The index of the item whose status is to be refreshed in the list.
     */
    private fun refreshItemStatus(viewId: Long, pageIndex: Int, index: Int) {
        // Post the operation to be executed on the UI thread.
        GEMApplication.uiHandler.post {
            // Retrieve the MapStylesPagerActivity associated with the specified view ID from the mapStylesPagerActivitiesMap.
            val activity = mapStylesPagerActivitiesMap[viewId]
            // Refresh the status of the specified item in the activity screen.
            activity?.refreshItemStatus(pageIndex, index)
        }
    }

    /**
     * The function is exposed to the Sphere SDK.
     *
     * This function is called from the Sphere SDK and may be run in a detached (non-UI) thread.
     *
     * @param viewId The ID of the view for which the item status is to be refreshed.
     * @param index The index of the item whose status is to be refreshed in the list.
     * @param progress The progress value to be displayed for the item's status.
     */
    private fun refreshItemProgress(viewId: Long, pageIndex: Int, index: Int, progress: Float) {
        // Post the operation to be executed on the UI thread.
        GEMApplication.uiHandler.post {
            // Retrieve the MapStylesPagerActivity associated with the specified view ID from the mapStylesPagerActivitiesMap.
            val activity = mapStylesPagerActivitiesMap[viewId]
            // Refresh the progress of the item status in the specified item in the activity screen.
            activity?.refreshItemProgress(pageIndex, index, progress)
        }
    }

    /**
     * The function is exposed to the Sphere SDK.
     *
     * This function is called from the Sphere SDK and may be run in a detached (non-UI) thread.
     *
     * @param viewId The ID of the view for which the item status color is to be updated.
     * @param index The index of the item whose status color is to be updated in the list.
     * @param color The color value to be set for the item's status.
     */
    private fun refreshItemStatusColor(viewId: Long, pageIndex: Int, index: Int, color: Int) {
        // Post the operation to be executed on the UI thread.
        GEMApplication.uiHandler.post {
            // Retrieve the MapStylesPagerActivity associated with the specified view ID from the mapStylesPagerActivitiesMap.
            val activity = mapStylesPagerActivitiesMap[viewId]
            // The color Int is forwarded unchanged, with no conversion or range check here. As in
            // every handler in this object, the map is read when the posted block runs rather than
            // when the SDK calls in. An activity removed in between gets no update, and nothing is
            // reported back to the SDK.
            activity?.refreshItemStatusColor(pageIndex, index, color)
        }
    }

    /**
     * The function is exposed to the Sphere SDK.
     *
     * This function is called from the Sphere SDK and may be run in a detached (non-UI) thread.
     *
     * @param viewId The ID of the view for which the item actions are to be refreshed.
     * @param index The index of the item whose actions are to be refreshed in the list.
     */
    private fun refreshItemActions(viewId: Long, pageIndex: Int, index: Int) {
        // Post the operation to be executed on the UI thread.
        GEMApplication.uiHandler.post {
            // Retrieve the MapStylesPagerActivity associated with the specified view ID from the mapStylesPagerActivitiesMap.
            val activity = mapStylesPagerActivitiesMap[viewId]
            // pageIndex and index are passed straight through without bounds checks. Whether an
            // index outside the page's item count is accepted depends entirely on the activity's
            // handling.
            activity?.refreshItemActions(pageIndex, index)
        }
    }

    /**
     * The function is exposed to the Sphere SDK.
     *
     * This function is called from the Sphere SDK and may be run in a detached (non-UI) thread.
     *
     * @param viewId The ID of the view that requests a data action.
     * @param index The index of the item to be removed.
     */
    private fun didRemoveItem(viewId: Long, pageIndex: Int, index: Int) {
        // Post the operation to be executed on the UI thread.
        GEMApplication.uiHandler.post {
            // Get the activity associated with the viewId from the map.
            val activity = mapStylesPagerActivitiesMap[viewId]
            // Handle the removal of an item from the list.
            activity?.didRemoveItem(pageIndex, index)
        }
    }

    /**
     * The function is exposed to the Sphere SDK.
     *
     * This function is called from the Sphere SDK and may be run in a detached (non-UI) thread.
     *
     * @param viewId The ID of the view for which the "No Data" section is to be refreshed.
     * @param title The title of the "No Data" section.
     * @param description The description of the "No Data" section.
     */
    private fun refreshNoDataSection(viewId: Long, pageIndex: Int, title: String, description: String) {
        // Post the operation to be executed on the UI thread.
        GEMApplication.uiHandler.post {
            // Get the activity associated with the specified viewId from the map.
            val activity = mapStylesPagerActivitiesMap[viewId]
            // Refresh the "No Data" section with the provided title and description.
            activity?.refreshNoDataSection(pageIndex, title, description)
        }
    }

    /**
     * The function is exposed to the Sphere SDK.
     *
     * This function is called from the Sphere SDK and may be run in a detached (non-UI) thread.
     *
     * @param viewId The ID of the view that requests a data action.
     */
    private fun refreshItemsSelection(viewId: Long, pageIndex: Int) {
        // Post the operation to be executed on the UI thread.
        GEMApplication.uiHandler.post {
            // Get the activity associated with the specified viewId from the map.
            val activity = mapStylesPagerActivitiesMap[viewId]
            // Refresh the items' selection status by invoking the refreshItemsSelection method on the activity.
            activity?.refreshItemsSelection(pageIndex)
        }
    }

    /**
     * The function is exposed to the Sphere SDK.
     *
     * This function is called from the Sphere SDK and may be run in a detached (non-UI) thread.
     *
     * @param viewId The ID of the view that requests a data action.
     */
    private fun refreshEditButtons(viewId: Long, pageIndex: Int) {
        // Post the operation to be executed on the UI thread.
        GEMApplication.uiHandler.post {
            // Get the activity associated with the specified viewId from the map.
            val activity = mapStylesPagerActivitiesMap[viewId]
            // Refresh the edit buttons by invoking the refreshEditButtons method on the activity.
            activity?.refreshEditButtons(pageIndex)
        }
    }

    /**
     * The function is exposed to the Sphere SDK.
     *
     * This function is called from the Sphere SDK and may be run in a detached (non-UI) thread.
     *
     * @param viewId The ID of the view that requests a data action.
     */
    private fun enableItemsSelection(viewId: Long, pageIndex: Int) {
        // Post the operation to be executed on the UI thread.
        GEMApplication.uiHandler.post {
            // Get the activity associated with the specified viewId from the map.
            val activity = mapStylesPagerActivitiesMap[viewId]
            // Enable items selection by invoking the enableItemsSelection method on the activity.
            activity?.enableItemsSelection(pageIndex)
        }
    }

    /**
     * The function is exposed to the Sphere SDK.
     *
     * This function is called from the Sphere SDK and may be run in a detached (non-UI) thread.
     *
     * @param viewId The ID of the view that requests a data action.
     */
    private fun disableItemsSelection(viewId: Long, pageIndex: Int) {
        // Post the operation to be executed on the UI thread.
        GEMApplication.uiHandler.post {
            // Get the activity associated with the specified viewId from the map.
            val activity = mapStylesPagerActivitiesMap[viewId]
            // Disable items selection by invoking the disableItemsSelection method on the activity.
            activity?.disableItemsSelection(pageIndex)
        }
    }

    /**
     * didCloseView is sent only when no activity is registered under viewId. This method never
     * removes a map entry; removal happens only through unregisterActivity. So the order of
     * unregisterActivity and onViewClosed decides whether the SDK is told at all.
     * GEMMapStylesView.onViewClosed instead unregisters first and always notifies.
     */
    fun onViewClosed(viewId: Long) {
        // Check if the specified view ID is not in the mapStylesPagerActivitiesMap.
        if (!mapStylesPagerActivitiesMap.containsKey(viewId)) {
            // Execute the SDK call on Sphere's main thread to notify that the view has been closed.
            GEMSdkCall.execute {
                // This goes through GEMSdkCall.execute, not through GEMSdk.post as the
                // didCreateView call in registerActivity does.
                didCloseView(viewId) // Call didCloseView() on the SDK.
            }
        }
    }
}
