/*
 * Connects route description list views to the SDK, keyed by a Long view id. registerView stores
 * an IRouteDescriptionView and, the first time an id is seen, passes didCreateView to GEMSdk.post.
 * open chooses a fragment, an activity or the map activity's horizontal list from the presentation
 * mode. close and the refresh methods look the id up inside a block posted to
 * GEMApplication.uiHandler, so they do nothing if the id is not registered when that block runs.
 * onViewClosed unregisters the id and sends didCloseView once.
 */
package com.lorvonex.androidsphere.route

import android.content.Intent

import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.list.ListView

import java.util.HashMap

object GEMRouteDescriptionView : ListView() {
    private val routeDescriptionViewsMap = HashMap<Long, IRouteDescriptionView>()

    fun registerView(viewId: Long, routeDescriptionView: IRouteDescriptionView) {
        // Only the first registration of an id posts didCreateView; registering the same id again
        // just replaces the stored view.
        if (!routeDescriptionViewsMap.containsKey(viewId)) {
            GEMSdk.post {
                didCreateView(viewId)
            }
        }
        routeDescriptionViewsMap[viewId] = routeDescriptionView
    }

    private fun unregisterView(viewId: Long?) {
        if (viewId != null)
            routeDescriptionViewsMap.remove(viewId)
    }

    @Suppress("unused")
    private fun open(viewId: Long, viewPresentationMode: Int) {
        // The Int mode is matched against TViewPresentationMode ordinals, so reordering that enum
        // changes which branch runs; any other value opens nothing.
        when (viewPresentationMode) {
            TViewPresentationMode.EResizableView.ordinal -> {
                // This branch checks for the base map activity before posting, while the
                // horizontal branch checks inside the posted block.
                val baseMapActivity = GEMApplication.baseMapActivity ?: return
                GEMApplication.uiHandler.post {
                    val routeDescriptionFragment =
                        RouteDescriptionFragment.newInstance(viewId, viewPresentationMode, baseMapActivity)
                    baseMapActivity.fragmentDispatcher
                        .dispatchFragment(routeDescriptionFragment, "RouteDescriptionFragment")
                }

            }

            TViewPresentationMode.EFullScreenView.ordinal -> {
                GEMApplication.uiHandler.post {
                    val intent = Intent(
                        GEMApplication.applicationContext, RouteDescriptionActivity::class.java
                    )
                    // The id and mode travel as the "viewId" and "viewType" extras; if topActivity
                    // is null, no activity starts.
                    intent.putExtra("viewId", viewId)
                    intent.putExtra("viewType", viewPresentationMode)

                    GEMApplication.topActivity?.startActivity(intent)
                }
            }

            TViewPresentationMode.EHorizontalView.ordinal -> {
                GEMApplication.uiHandler.post {
                    val baseMapActivity = GEMApplication.baseMapActivity
                    baseMapActivity?.let { activity ->
                        activity.routeDescriptionListView
                            ?.open(viewId, viewPresentationMode)
                    }
                }
            }
        }
    }

    /**
     * close does not unregister the id; removal happens only in onViewClosed.
     */
    fun close(viewId: Long) {
        GEMApplication.uiHandler.post {
            val view = routeDescriptionViewsMap[viewId]
            view?.close()
        }
    }

    @Suppress("unused")
    fun refreshItems(viewId: Long) {
        GEMApplication.uiHandler.post {
            val view = routeDescriptionViewsMap[viewId]
            view?.refreshItems()
        }
    }

    @Suppress("unused")
    fun refreshItem(viewId: Long, index: Int) {
        GEMApplication.uiHandler.post {
            val view = routeDescriptionViewsMap[viewId]
            view?.refreshItem(index)
        }
    }

    fun onViewClosed(viewId: Long) {
        // check if view has registered activity. Note that View has already been closed
        if (routeDescriptionViewsMap.containsKey(viewId)) {
            unregisterView(viewId)
            GEMSdkCall.execute { didCloseView(viewId) }
        }
    }
}
