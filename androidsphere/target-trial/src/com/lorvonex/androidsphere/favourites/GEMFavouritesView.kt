package com.lorvonex.androidsphere.favourites

import android.content.Intent
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.list.ListView

@Suppress("KotlinJniMissingFunction")
object GEMFavouritesView : ListView() {
    /**
     * Keyed by view id. onViewClosed never removes entries, so only unregisterActivity takes an
     * activity out of this map.
     */
    private val favouritesActivitiesMap = HashMap<Long, FavouritesActivity>()

    fun registerActivity(viewId: Long, favouritesActivity: FavouritesActivity) {
        // didCreateView is posted only the first time a view id is registered. Registering again
        // replaces the stored activity without a second notification.
        if (!favouritesActivitiesMap.containsKey(viewId)) {
            GEMSdk.post { GEMFavouritesView.didCreateView(viewId) }
        }
        favouritesActivitiesMap[viewId] = favouritesActivity
    }

    fun unregisterActivity(viewId: Long) {
        favouritesActivitiesMap.remove(viewId)
    }

    private fun open(viewId: Long) {
        GEMApplication.uiHandler.post {
            val intent =
                Intent(GEMApplication.applicationContext, FavouritesActivity::class.java)
            intent.putExtra("viewId", viewId)
            GEMApplication.topActivity?.startActivity(intent)
        }
    }

    private fun close(viewId: Long) {
        GEMApplication.uiHandler.post {
            favouritesActivitiesMap[viewId]?.finish()
        }
    }

    /**
     * The native close is reported only when no activity is registered for viewId.
     * unregisterActivity must run first, or the notification is skipped.
     */
    fun onViewClosed(viewId: Long) {
        if (!favouritesActivitiesMap.containsKey(viewId)) {
            GEMSdkCall.execute { GEMFavouritesView.didCloseView(viewId) }
        }
    }

    /**
     * Each UI update is posted and looks up the activity when it runs. If the activity was
     * unregistered by then, the update is dropped.
     */
    fun updateItem(viewId: Long, chapter: Int, index: Int) {
        GEMApplication.uiHandler.post { favouritesActivitiesMap[viewId]?.updateItem(chapter, index) }
    }

    private fun refreshItems(viewId: Long) {
        GEMApplication.uiHandler.post { favouritesActivitiesMap[viewId]?.refreshItems() }
    }

    private fun refreshItem(viewId: Long, chapter: Int, index: Int) {
        GEMApplication.uiHandler.post { favouritesActivitiesMap[viewId]?.refreshItem(chapter, index) }
    }

    private fun refreshShareButtonVisibility(viewId: Long, visibility: Boolean) {
        GEMApplication.uiHandler.post { favouritesActivitiesMap[viewId]?.refreshShareButtonVisibility(visibility) }
    }

    private fun popToView(viewId: Long) {
        GEMApplication.uiHandler.post { favouritesActivitiesMap[viewId]?.popToView() }
    }

    private fun refreshItemsSelection(viewId: Long) {
        GEMApplication.uiHandler.post { favouritesActivitiesMap[viewId]?.refreshItemsSelection() }
    }

    private fun refreshEditButtons(viewId: Long) {
        GEMApplication.uiHandler.post { favouritesActivitiesMap[viewId]?.refreshEditButtons() }
    }

    private fun enableItemsSelection(viewId: Long) {
        GEMApplication.uiHandler.post { favouritesActivitiesMap[viewId]?.enableItemsSelection() }
    }

    private fun disableItemsSelection(viewId: Long) {
        GEMApplication.uiHandler.post { favouritesActivitiesMap[viewId]?.disableItemsSelection() }
    }
}
