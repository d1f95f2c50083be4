package com.lorvonex.androidsphere.map

import android.content.Intent
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.list.ListView

/**
 *
 * Do the requests to Sphere to display the list in AndroidSphere, forward the user actions to Sphere
 * according to AndroidSphere requests. Do the requests to AndroidSphere to display the list in Sphere,
 * forward the user actions to AndroidSphere according to Sphere requests.  
 *
 */
object GEMMapStylesView : ListView() {

    // A hash map with view IDs as keys and bridge activities as values.
    private val mapStylesActivitiesMap = HashMap<Long, MapStylesActivity?>()

    // Keeps track of view creation in the SDK.
    fun registerActivity(viewId: Long, activity: MapStylesActivity) {
        // Check if the specified view ID is not in the mapStylesActivitiesMap.
        if (!mapStylesActivitiesMap.containsKey(viewId)) {
            // Post a call to the SDK to create a view.
            GEMSdk.post {
                // didCreateView is sent only the first time an ID is seen. The assignment below
                // sits outside this check, so registering again with the same ID replaces the
                // stored activity without notifying the SDK again.
                didCreateView(viewId) // Call didCreateView() on the SDK.
            }
        }

        // Associate the specified view ID with the provided bridge activity.
        mapStylesActivitiesMap[viewId] = activity
    }

    /**
     * Called only from onViewClosed. After removal, UI blocks already queued for this ID find null
     * and do nothing. A later registerActivity with the same ID is treated as new and posts
     * didCreateView again.
     */
    private fun unregisterActivity(viewId: Long) {
        // Remove the entry with the specified viewId from the map.
        mapStylesActivitiesMap.remove(viewId)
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
            // Create an intent to open the MapStylesActivity.
            val intent = Intent(GEMApplication.applicationContext, MapStylesActivity::class.java)
            // Pass the view ID as an extra to identify the view.
            intent.putExtra("viewId", viewId)
            // The dimension arrives from the SDK as previewImageDim but is stored under the extra
            // key "aspectRatio", so the receiving side must read that key as a Float. If
            // topActivity is null, the intent is dropped, no activity ever registers for viewId,
            // and later calls for this ID do nothing.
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
            // Retrieve the MapStylesActivity associated with the specified view ID from the mapStylesActivitiesMap.
            val activity = mapStylesActivitiesMap[viewId]
            // Close the activity.
            activity?.close()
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
            // Retrieve the MapStylesActivity associated with the specified view ID from the mapStylesActivitiesMap.
            val activity = mapStylesActivitiesMap[viewId]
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
            // Retrieve the MapStylesActivity associated with the specified view ID from the mapStylesActivitiesMap.
            val activity = mapStylesActivitiesMap[viewId]
            // Hide busy indicator.
            activity?.hideBusyIndicator()
        }
    }

    /**
     * The function is exposed to the Sphere SDK.
     *
     * This function is called from the Sphere SDK and may be run in a detached (non-UI) thread.
     *
     * @param viewId A unique identifier for the view for which items have to be refreshed.
     */
    private fun refreshItems(viewId: Long) {
        // Post the operation to be executed on the UI thread.
        GEMApplication.uiHandler.post {
            // Retrieve the MapStylesActivity associated with the specified view ID from the mapStylesActivitiesMap.
            val activity = mapStylesActivitiesMap[viewId]
            // Refresh the items.
            activity?.refreshItems()
        }
    }

    /**
     * The function is exposed to the Sphere SDK.
     *
     * This function is called from the Sphere SDK and may be run in a detached (non-UI) thread.
     *
     * @param viewId The ID of the view where the item is located.
     * @param index The index of the item to be refreshed in the list.
     */
    fun refreshItem(viewId: Long, index: Int) {
        // Public, unlike most of the SDK-facing handlers here. Like them, it reads the map only
        // when the posted block runs, so a call made before registerActivity or after onViewClosed
        // updates nothing.
        GEMApplication.uiHandler.post {
            // Retrieve the MapStylesActivity associated with the specified view ID from the mapStylesActivitiesMap.
            val activity = mapStylesActivitiesMap[viewId]
            // Refresh the item at the specified index in the activity screen.
            activity?.refreshItem(index)
        }
    }

    /**
     * The function is exposed to the Sphere SDK.
     *
     * This function is called from the Sphere SDK and may be run in a detached (non-UI) thread.
     *
     * @param viewId The ID of the view to be refreshed.
     * @param index The index of the item whose status is to be refreshed in the list.
     */
    private fun refreshItemStatus(viewId: Long, index: Int) {
        // Post the operation to be executed on the UI thread.
        GEMApplication.uiHandler.post {
            // Retrieve the MapStylesActivity associated with the specified view ID from the mapStylesActivitiesMap.
            val activity = mapStylesActivitiesMap[viewId]
            // Refresh the status of the specified item in the activity screen.
            activity?.refreshItemStatus(index)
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
    private fun refreshItemProgress(viewId: Long, index: Int, progress: Float) {
        // Post the operation to be executed on the UI thread.
        GEMApplication.uiHandler.post {
            // Retrieve the MapStylesActivity associated with the specified view ID from the mapStylesActivitiesMap.
            val activity = mapStylesActivitiesMap[viewId]
            // Refresh the progress of the item status in the specified item in the activity screen.
            activity?.refreshItemProgress(index, progress)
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
    private fun refreshItemStatusColor(viewId: Long, index: Int, color: Int) {
        // Post the operation to be executed on the UI thread.
        GEMApplication.uiHandler.post {
            // Retrieve the MapStylesActivity associated with the specified view ID from the mapStylesActivitiesMap.
            val activity = mapStylesActivitiesMap[viewId]
            // Refresh the color of the item status in the specified item in the activity screen.
            activity?.refreshItemStatusColor(index, color)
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
    private fun refreshItemActions(viewId: Long, index: Int) {
        // Post the operation to be executed on the UI thread.
        GEMApplication.uiHandler.post {
            // Retrieve the MapStylesActivity associated with the specified view ID from the mapStylesActivitiesMap.
            val activity = mapStylesActivitiesMap[viewId]
            // Refresh the item actions in the activity screen.
            activity?.refreshItemActions(index)
        }
    }

    /**
     * The entry is removed first, so UI blocks still queued for this ID skip their activity call.
     * didCloseView is then sent whether or not an activity was registered. Because the entry is
     * gone, registering the same ID again posts a fresh didCreateView.
     */
    fun onViewClosed(viewId: Long) {
        // Unregister the associated activity from the mapStylesActivitiesMap.
        unregisterActivity(viewId)
        // Execute the SDK call on Sphere's main thread to notify that the view has been closed.
        GEMSdkCall.execute {
            didCloseView(viewId) // Call didCloseView() on the SDK.
        }
    }
}
