package com.lorvonex.androidsphere.search

import android.content.Intent

import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdkCall

/**
 * Class helper used internally to handle the address search screen: the SDK opens, refreshes and
 * closes SearchAddressActivity through it, and the screen asks its texts and sends the user's
 * choices back through its JNI methods.
 */
object GEMAddressSearchView {
    /**
     * Keyed by viewId. Registering the same id again replaces the earlier activity.
     */
    private val searchAddressActivitiesMap = HashMap<Long /*viewId*/, SearchAddressActivity>()

    fun registerActivity(viewId: Long, searchAddressActivity: SearchAddressActivity) {
        searchAddressActivitiesMap[viewId] = searchAddressActivity
    }

    fun unregisterActivity(viewId: Long) {
        searchAddressActivitiesMap.remove(viewId)
    }

    /**
     *  Executes on UI thread: creates the SearchAddressActivity.
     */
    private fun open(viewId: Long) {
        GEMApplication.uiHandler.post {
            val intent = Intent(GEMApplication.applicationContext, SearchAddressActivity::class.java)
                .apply { putExtra("viewId", viewId) }
            GEMApplication.topActivity?.startActivity(intent)
        }
    }

    private fun close(viewId: Long) {
        GEMApplication.uiHandler.post { searchAddressActivitiesMap[viewId]?.finish() }
    }

    /**
     *  The results for the current field and filter are ready.
     */
    private fun refreshItems(viewId: Long) {
        GEMApplication.uiHandler.post { searchAddressActivitiesMap[viewId]?.refreshItems() }
    }

    /**
     *  Another country was chosen: its flag is shown and the address starts again.
     */
    private fun refreshCountryFlag(viewId: Long) {
        GEMApplication.uiHandler.post { searchAddressActivitiesMap[viewId]?.refreshCountryFlag() }
    }

    private fun showBusyIndicator(viewId: Long) {
        GEMApplication.uiHandler.post { searchAddressActivitiesMap[viewId]?.showBusyIndicator() }
    }

    private fun hideBusyIndicator(viewId: Long) {
        GEMApplication.uiHandler.post { searchAddressActivitiesMap[viewId]?.hideBusyIndicator() }
    }

    /**
     *  Notifies the SDK that the view has been closed, unless an activity is still registered for it.
     */
    fun onViewClosed(viewId: Long) {
        if (!searchAddressActivitiesMap.containsKey(viewId)) {
            GEMSdkCall.execute { didCloseView(viewId) }
        }
    }

    //  JNI methods.

    external fun getTitle(viewId: Long): String

    /**
     * The hint of an address field, by its TAddressField index.
     */
    external fun getHint(viewId: Long, field: Int): String

    external fun getCountryFlag(viewId: Long, width: Int, height: Int): ByteArray

    /**
     * Whether addresses of the chosen country start with a state.
     */
    external fun hasState(viewId: Long): Boolean

    external fun getItemsCount(viewId: Long): Int

    external fun getItemImage(viewId: Long, row: Int, width: Int, height: Int): ByteArray

    external fun getItemText(viewId: Long, row: Int): String

    external fun getItemDescription(viewId: Long, row: Int): String

    external fun didTapCountryFlag(viewId: Long)

    /**
     * Searches the field (its TAddressField index) for the filter text.
     */
    external fun didChangeFilter(viewId: Long, field: Int, filter: String)

    external fun didTapItem(viewId: Long, row: Int)

    external fun didTapSearchButton(viewId: Long)

    external fun didCloseView(viewId: Long)
}
