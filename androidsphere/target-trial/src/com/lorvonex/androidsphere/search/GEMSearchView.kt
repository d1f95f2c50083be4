package com.lorvonex.androidsphere.search

import android.content.Intent

import androidx.appcompat.app.AppCompatActivity

import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.list.ListView
import com.lorvonex.androidsphere.map.MapActivity

/**
 * Class helper used internally to handle search list related methods.
 */
internal object GEMSearchView : ListView() {
    /**
     * Keyed by viewId. Every UI callback below looks its view up here when it runs, so an
     * unregistered id is silently ignored.
     */
    private val searchViewsMap = HashMap<Long /*viewId*/, ISearchView>()

    fun registerView(viewId: Long, searchView: ISearchView) {
        // didCreateView is posted only the first time an id is registered. Registering again just
        // swaps the view without notifying the SDK.
        if (!searchViewsMap.containsKey(viewId)) {
            GEMSdk.post {
                didCreateView(viewId)
            }
        }

        // This replaces any earlier view for the id. The map holds only one view per id.
        searchViewsMap[viewId] = searchView
    }

    fun unregisterView(viewId: Long) {
        // Removing an id that is not present changes nothing.
        if (searchViewsMap.containsKey(viewId)) {
            searchViewsMap.remove(viewId)
        }
    }

    /**
     *  Executes on UI thread: creates the SearchView in the specified presentation mode.
     */
    private fun open(viewId: Long, viewPresentationMode: Int) {
        // Start on UI thread.
        GEMApplication.uiHandler.post {
            // The mode arrives as an ordinal of TViewPresentationMode. Values other than these
            // three modes open nothing.
            if (viewPresentationMode == ListView.TViewPresentationMode.EResizableView.ordinal) {
                // Open SearchFragment in mapView.
                GEMApplication.baseMapActivity?.let { baseMapActivity ->
                    baseMapActivity.run {
                        // The dispatch runs in a later UI message, after the current one has
                        // finished.
                        GEMApplication.uiHandler.post {
                            fragmentDispatcher.dispatchFragment(
                                SearchFragment.newInstance(this, viewId, true),
                                SearchFragment.fragmentTag
                            )
                        }
                    }
                }
            } else if (viewPresentationMode == ListView.TViewPresentationMode.EFullScreenView.ordinal) {
                // Open SearchActivity
                val intent =
                    Intent(GEMApplication.applicationContext, SearchActivity::class.java).apply {
                        putExtra("viewId", viewId)
                    }
                // With no top activity, nothing is started.
                GEMApplication.topActivity?.startActivity(intent)
            } else if (viewPresentationMode == ListView.TViewPresentationMode.EAndroidAutoListView.ordinal) {
                GEMApplication.androidAutoBridge.openSearchView(viewId)
            }
        }
    }

    /**
     *  Executes on UI thread: closes the view identified by viewId.
     */
    fun close(viewId: Long) {
        GEMApplication.uiHandler.post {
            // Only a view that is still registered when this message runs gets closed.
            if (searchViewsMap.containsKey(viewId)) {
                searchViewsMap[viewId]?.close()
            }
        }
    }

    /**
     *  Unregisters the view identified by viewId and notifies the SDK that it has been closed.
     */
    fun onViewClosed(viewId: Long) {
        // Unregistering first means a later notifyViewClosed for this id will also reach the SDK.
        // This path always notifies, whether or not the id was registered.
        unregisterView(viewId)
        GEMSdkCall.execute {
            didCloseView(viewId)
        }
    }

    /**
     *  Notifies the SDK that the view identified by viewId has been closed, unless it is still
     *  registered.
     */
    fun notifyViewClosed(viewId: Long) {
        // Unlike onViewClosed, this skips the notification while the id is still registered.
        if (!searchViewsMap.containsKey(viewId)) {
            GEMSdkCall.execute {
                didCloseView(viewId)
            }
        }
    }

    /**
     *  Executes on UI thread: shows busy indicator.
     */
    private fun showBusyIndicator(viewId: Long) {
        // The view is looked up when the message runs, not when it is posted, so a view
        // unregistered in between is skipped.
        GEMApplication.uiHandler.post {
            searchViewsMap[viewId]?.showBusyIndicator()
        }
    }

    /**
     *  Executes on UI thread: hides busy indicator.
     */
    private fun hideBusyIndicator(viewId: Long) {
        GEMApplication.uiHandler.post {
            searchViewsMap[viewId]?.hideBusyIndicator()
        }
    }
    
    /**
     *  Executes on UI thread: refreshes the enabled / disabled state of a toolbar button.
     */
    private fun refreshToolbarButtonState(viewId: Long, btnType: Int, enabled: Boolean) {
        GEMApplication.uiHandler.post {
            searchViewsMap[viewId]?.refreshToolbarButtonState(btnType, enabled)
        }
    }

    /**
     * Executes on UI thread: refreshes the header of the search view identified by viewId.
     */
    private fun refreshHeader(viewId: Long) {
        GEMApplication.uiHandler.post {
            searchViewsMap[viewId]?.refreshHeader()
        }
    }

    /**
     * Executes on UI thread: refreshes the data of the search view identified by viewId.
     */
    private fun refreshItems(viewId: Long) {
        GEMApplication.uiHandler.post {
            searchViewsMap[viewId]?.refreshItems()
        }
    }

    /**
     * Executes on UI thread: refreshes the data at index of the search view identified by viewId.
     */
    private fun refreshItem(viewId: Long, index: Int) {
        GEMApplication.uiHandler.post {
            searchViewsMap[viewId]?.refreshItem(index)
        }
    }

    /**
     * Executes on UI thread: refreshes the filter image.
     */
    private fun refreshFilterImage(viewId: Long, appRunsOnline: Boolean) {
        GEMApplication.uiHandler.post {
            searchViewsMap[viewId]?.refreshFilterImage(appRunsOnline)
        }
    }

    /**
     * Executes on UI thread: refreshes the filter text.
     */
    private fun refreshFilterText(viewId: Long, filterText: String) {
        GEMApplication.uiHandler.post {
            searchViewsMap[viewId]?.refreshFilterText(filterText)
        }
    }
    
    /**
     * Executes on UI thread: pops to the search view.
     */
    private fun popToView(viewId: Long) {
        GEMApplication.uiHandler.post {
            searchViewsMap[viewId]?.popToView()
        }
    }

    /**
     * Executes on UI thread: opens the map view.
     */
    private fun openMapView(viewId: Long) {
        GEMApplication.uiHandler.post {
            val view = searchViewsMap[viewId]
            // MapActivity is started only when the registered view is the foreground activity. The
            // equality with topActivity is what allows view to be used as an activity below.
            if (view != null && GEMApplication.topActivity == view) {
                val intent = Intent(
                    GEMApplication.applicationContext,
                    MapActivity::class.java
                ).apply {
                    // This extra marks MapActivity as started from inside the app.
                    putExtra("isInternalStarted", true)
                }
                (view as AppCompatActivity).startActivity(intent)
            }
        }
    }

    /**
     * Executes on UI thread: opens the contacts view.
     */
    private fun openContactsView(viewId: Long) {
        GEMApplication.uiHandler.post {
            searchViewsMap[viewId]?.openContactsView()
        }
    }

    /**
     * Executes on UI thread: scrolls to the row at index.
     */
    private fun scrollToIndex(viewId: Long, index: Int) {
        GEMApplication.uiHandler.post {
            searchViewsMap[viewId]?.scrollToIndex(index)
        }
    }

    /**
     * Executes on UI thread: refreshes the edit buttons.
     */
    private fun refreshEditButtons(viewId: Long) {
        GEMApplication.uiHandler.post {
            searchViewsMap[viewId]?.refreshEditButtons()
        }
    }

    /**
     * Executes on UI thread: refresh item selection.
     */
    private fun refreshItemsSelection(viewId: Long) {
        GEMApplication.uiHandler.post {
            searchViewsMap[viewId]?.refreshItemsSelection()
        }
    }

    /**
     * Executes on UI thread: refreshes the no data section.
     */
    private fun refreshNoDataSection(viewId: Long, text: String, description: String) {
        GEMApplication.uiHandler.post {
            searchViewsMap[viewId]?.refreshNoDataSection(text, description)
        }
    }

    /**
     * Executes on UI thread: enables item selection.
     */
    private fun enableItemsSelection(viewId: Long) {
        GEMApplication.uiHandler.post {
            searchViewsMap[viewId]?.enableItemsSelection()
        }
    }

    /**
     * Executes on UI thread: disables item selection.
     */
    private fun disableItemsSelection(viewId: Long) {
        GEMApplication.uiHandler.post {
            searchViewsMap[viewId]?.disableItemsSelection()
        }
    }
}
