package com.lorvonex.androidsphere.route

import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.pager.PagerView

import java.util.HashMap

/**
 * The object holding the registered fragments, keyed by the view Id they present
 */
object GEMRouteDescriptionPagerView : PagerView() {

    /**
     * One fragment per view id; registering the same id again replaces the stored fragment.
     */
    private val routeDescriptionPagerFragmentsMap = HashMap<Long, RouteDescriptionPagerFragment>()

    /**
     * Register a fragment based on the view that it presents
     */
    fun registerFragment(viewId: Long, routeDescriptionPagerFragment: RouteDescriptionPagerFragment) {
        // Native is told about the view only the first time an id is registered, so a later
        // registration for the same id swaps the fragment without a second didCreateView.
        if (!routeDescriptionPagerFragmentsMap.containsKey(viewId)) {
            GEMSdk.post {
                didCreateView(viewId)
            }
        }

        // Must come after the containsKey check, or the first registration would never notify
        // native.
        routeDescriptionPagerFragmentsMap[viewId] = routeDescriptionPagerFragment
    }

    /**
     * Unregister a fragment based on the view that it presents
     */
    private fun unregisterActivity(viewId: Long) {
        routeDescriptionPagerFragmentsMap.remove(viewId)
    }

    /**
     * Called by native
     */
    @Suppress("unused")
    private fun open(viewId: Long) {
        // Without a base map activity the call does nothing and no fragment is created.
        val baseMapActivity = GEMApplication.baseMapActivity ?: return
        GEMApplication.uiHandler.post() {
            val routeDescriptionPagerFragment = RouteDescriptionPagerFragment.newInstance(baseMapActivity, viewId)
            baseMapActivity.fragmentDispatcher
                .dispatchFragment(routeDescriptionPagerFragment, "RouteDescriptionPagerFragment")
        }
    }

    /**
     * Called by native
     */
    fun close(viewId: Long) {
        GEMApplication.uiHandler.post() {
            val routeDescriptionPagerFragment = routeDescriptionPagerFragmentsMap[viewId]
            if (routeDescriptionPagerFragment != null) {

                val baseMapActivity = GEMApplication.baseMapActivity

                // A fragment with no tag is left alone and is not even flagged for closing.
                val fragmentTag = routeDescriptionPagerFragment.tag ?: return@post

                // Pop it only if it is in the back stack; otherwise flag it so it closes itself
                // later.
                if (baseMapActivity != null && baseMapActivity.fragmentIsInStack(fragmentTag)) {
                    baseMapActivity.fragmentDispatcher.popFragment(routeDescriptionPagerFragment)
                } else {
                     routeDescriptionPagerFragment.shouldCloseFragment = true
                }
            }
        }
    }

    /**
     * Called by the fragment that represents the view closed
     */
    fun onViewClosed(viewId: Long) {
        // check if view has registered fragment. Note that View has already been closed
        if (routeDescriptionPagerFragmentsMap.containsKey(viewId)) {
            // Removing the id first means a repeated call for the same id does not reach
            // didCloseView again.
            unregisterActivity(viewId)
            GEMSdkCall.execute { didCloseView(viewId) }
        }
    }

    /**
     * Called by native
     */
    @Suppress("unused")
    fun refreshItem(viewId: Long, page: Int, index: Int) {
        GEMApplication.uiHandler.post() {
            val routeDescriptionPagerFragment = routeDescriptionPagerFragmentsMap[viewId]
            routeDescriptionPagerFragment?.refreshItem(page, index)
        }
    }

    /**
     * Called by native
     */
    @Suppress("unused")
    private fun refreshItemsInAllPages(viewId: Long) {
        GEMApplication.uiHandler.post() {
            val routeDescriptionPagerFragment = routeDescriptionPagerFragmentsMap[viewId]
            routeDescriptionPagerFragment?.refreshItemsInAllPages()
        }
    }

    /**
     * Called by native
     */
    @Suppress("unused")
    private fun moveToPreviousPage(viewId: Long): Boolean {
        // Not posted to the UI handler like the other callbacks, because the Boolean is returned
        // directly; false when no fragment is registered for the id.
        return routeDescriptionPagerFragmentsMap[viewId]?.moveToPreviousPage() ?: false
    }

}
