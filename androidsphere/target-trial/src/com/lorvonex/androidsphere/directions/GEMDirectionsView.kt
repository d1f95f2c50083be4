package com.lorvonex.androidsphere.directions

import android.content.Intent
import androidx.annotation.Keep
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.map.MapActivity

@Keep
object GEMDirectionsView {
    /**
     * The entry order fixes each ordinal, so reordering changes any value derived from it.
     */
    @Keep
    @Suppress("EnumEntryName", "unused")
    enum class TDirectionsViewType {
        EDirectionsView,
        EEditRouteView
    }

    @Keep
    @Suppress("EnumEntryName", "unused")
    enum class TDirectionsElementType {
        ERouteButton,
        EFrom,
        ETo,
        EVia,
        EAddWaypoint,
        EDeleteWaypoint,
        EGpxRoute,
        ESettings,
        EEditRoute,
        ERouteName,
        ESave
    }

    /**
     * Maps a view id to its live activity. A missing id turns every callback below into a no-op.
     */
    private val directionsViewsMap = HashMap<Long, DirectionsActivity>()

    @Keep
    fun registerActivity(viewId: Long, directionsActivity: DirectionsActivity) {
        // A second registration under the same id replaces the first, which then gets no more
        // callbacks.
        directionsViewsMap[viewId] = directionsActivity
    }

    @Keep
    fun unregisterActivity(viewId: Long) {
        // Callbacks already posted for this id still run, but their lookup then finds nothing and
        // they do nothing.
        directionsViewsMap.remove(viewId)
    }

    @Keep
    private fun open(viewId: Long) {
        // Every callback posts to the UI handler and looks the activity up only when the post
        // runs. An activity unregistered in between is skipped.
        GEMApplication.uiHandler.post {
            val directionsIntent = Intent(
                GEMApplication.applicationContext,
                DirectionsActivity::class.java
            )

            directionsIntent.putExtra("viewId", viewId)

            // With no top activity, the intent is silently dropped.
            GEMApplication.topActivity?.startActivity(directionsIntent)
        }
    }

    @Keep
    private fun close(viewId: Long) {
        GEMApplication.uiHandler.post {
            directionsViewsMap[viewId]?.finish()
        }
    }

    @Keep
    private fun popToView(viewId: Long) {
        GEMApplication.uiHandler.post {
            directionsViewsMap[viewId]?.popToView()
        }
    }

    @Keep
    private fun openMapView(viewId: Long) {
        GEMApplication.uiHandler.post {
            val directionsActivity = directionsViewsMap[viewId] ?: return@post
            // The map opens only while this directions activity is in front; otherwise the request
            // is ignored.
            if (GEMApplication.topActivity != directionsActivity) {
                return@post
            }

            val mapIntent = Intent(
                GEMApplication.applicationContext,
                MapActivity::class.java
            )

            // Tells MapActivity it was started from inside the app.
            mapIntent.putExtra("isInternalStarted", true)
            directionsActivity.startActivity(mapIntent)
        }
    }

    @Keep
    private fun openContactsView(viewId: Long) {
        GEMApplication.uiHandler.post {
            directionsViewsMap[viewId]?.openContactsView()
        }
    }

    @Keep
    private fun refreshRouteName(viewId: Long, routeName: String) {
        GEMApplication.uiHandler.post {
            directionsViewsMap[viewId]?.refreshRouteName(routeName)
        }
    }

    @Keep
    private fun didSetWaypoint(
        viewId: Long,
        index: Int,
        filter: String,
        isMyLocation: Boolean,
        isGpx: Boolean
    ) {
        GEMApplication.uiHandler.post {
            directionsViewsMap[viewId]?.didSetWayPoint(
                index,
                filter,
                isMyLocation,
                isGpx
            )
        }
    }

    @Keep
    private fun refreshWaypointFilter(viewId: Long, index: Int, filter: String) {
        GEMApplication.uiHandler.post {
            directionsViewsMap[viewId]?.refreshWaypointFilter(
                index,
                filter
            )
        }
    }

    @Keep
    private fun refreshRouteButtonState(viewId: Long, enabled: Boolean) {
        GEMApplication.uiHandler.post {
            directionsViewsMap[viewId]?.refreshRouteButtonState(enabled)
        }
    }

    @Keep
    private fun refreshSaveButtonState(viewId: Long, enabled: Boolean) {
        GEMApplication.uiHandler.post {
            directionsViewsMap[viewId]?.refreshSaveButtonState(enabled)
        }
    }

    @Keep
    private fun refreshAddWaypointButtonState(viewId: Long, enabled: Boolean) {
        GEMApplication.uiHandler.post {
            directionsViewsMap[viewId]?.refreshAddWayPointButtonState(enabled)
        }
    }

    @Keep
    private fun refreshWaypointsList(viewId: Long) {
        GEMApplication.uiHandler.post {
            directionsViewsMap[viewId]?.refreshWayPointsList()
        }
    }

    @Keep
    private fun refreshWaypointIsGpx(viewId: Long, index: Int, isGpx: Boolean) {
        GEMApplication.uiHandler.post {
            directionsViewsMap[viewId]?.refreshWaypointIsGpx(index, isGpx)
        }
    }

    @Keep
    private fun refreshItemsList(viewId: Long, showArrowsForMovingWaypoints: Boolean) {
        GEMApplication.uiHandler.post {
            directionsViewsMap[viewId]?.refreshItemsList(showArrowsForMovingWaypoints)
        }
    }

    @Keep
    private fun refreshItemState(viewId: Long, index: Int, enabled: Boolean) {
        GEMApplication.uiHandler.post {
            directionsViewsMap[viewId]?.refreshItemState(index, enabled)
        }
    }

    @Keep
    private fun showBusyIndicator(viewId: Long) {
        GEMApplication.uiHandler.post {
            directionsViewsMap[viewId]?.showBusyIndicator()
        }
    }

    @Keep
    private fun hideBusyIndicator(viewId: Long) {
        GEMApplication.uiHandler.post {
            directionsViewsMap[viewId]?.hideBusyIndicator()
        }
    }

    @Keep
    private fun disableWaypoints(viewId: Long, except: Int) {
        GEMApplication.uiHandler.post {
            directionsViewsMap[viewId]?.disableWayPoints(except)
        }
    }

    @Keep
    private fun enableWaypoints(viewId: Long) {
        GEMApplication.uiHandler.post {
            directionsViewsMap[viewId]?.enableWayPoints()
        }
    }

    @Keep
    private fun selectWaypoint(viewId: Long, waypointIndex: Int, showKeyboard: Boolean) {
        GEMApplication.uiHandler.post {
            directionsViewsMap[viewId]?.selectWayPoint(waypointIndex, showKeyboard)
        }
    }

    @Keep
    private fun showPublicTransportSettingsBar(viewId: Long) {
        GEMApplication.uiHandler.post {
            directionsViewsMap[viewId]?.showPublicTransportSettingsBar()
        }
    }

    @Keep
    private fun hidePublicTransportSettingsBar(viewId: Long) {
        GEMApplication.uiHandler.post {
            directionsViewsMap[viewId]?.hidePublicTransportSettingsBar()
        }
    }

    @Keep
    private fun refreshPublicTransportSettingsBarText(viewId: Long, text: String) {
        GEMApplication.uiHandler.post {
            directionsViewsMap[viewId]?.refreshPublicTransportSettingsBarText(text)
        }
    }

    // Notifies the native side only when no activity is registered for this view anymore
    fun onViewClosed(viewId: Long) {
        if (!directionsViewsMap.containsKey(viewId))
            // If another activity registered under the same id before this ran, the native side is
            // not told.
            GEMSdkCall.execute {
                didCloseView(viewId)
            }
    }

    /**
     * Implemented in a native library that must be loaded first, or the call throws
     * UnsatisfiedLinkError. The JNI symbol is built from this class and method name, so renaming
     * either breaks linking.
     */
    @Keep
    external fun didCloseView(viewId: Long)

    @Keep
    external fun getViewType(viewId: Long): Int

    /**
     * Returns null when no image is available; callers must handle it.
     */
    @Keep
    external fun getImage(viewId: Long, imageType: Int, textureSize: Int): ByteArray?

    @Keep
    external fun getText(viewId: Long, textType: Int): String

    @Keep
    external fun getRouteName(viewId: Long): String

    @Keep
    external fun didTapSaveButton(viewId: Long)

    @Keep
    external fun didTapRouteButton(viewId: Long)

    @Keep
    external fun didChangeRouteName(viewId: Long, routeName: String)

    @Keep
    external fun isSaveButtonEnabled(viewId: Long): Boolean

    @Keep
    external fun isAddWaypointButtonVisible(viewId: Long): Boolean

    @Keep
    external fun isAddWaypointButtonEnabled(viewId: Long): Boolean

    @Keep
    external fun isRouteButtonEnabled(viewId: Long): Boolean

    @Keep
    external fun getWaypointsCount(viewId: Long): Int

    @Keep
    external fun getWaypointText(viewId: Long, index: Int): String

    @Keep
    external fun isGpx(viewId: Long, index: Int): Boolean

    @Keep
    external fun isMyPosition(viewId: Long, index: Int): Boolean

    @Keep
    external fun isWaypointEnabled(viewId: Long, index: Int): Boolean

    @Keep
    external fun didTapWaypoint(viewId: Long, index: Int)

    @Keep
    external fun didChangeFilterValue(viewId: Long, filter: String)

    @Keep
    external fun didTapAddWaypointButton(viewId: Long)

    @Keep
    external fun getItemsCount(viewId: Long): Int

    @Keep
    external fun getItemText(viewId: Long, index: Int): String

    @Keep
    external fun isItemEnabled(viewId: Long, index: Int): Boolean

    @Keep
    external fun didTapItem(viewId: Long, index: Int)

    @Keep
    external fun itemsHaveTypedImages(viewId: Long): Boolean

    @Keep
    external fun getItemImageType(viewId: Long, index: Int): Int

    @Keep
    external fun getItemImage(viewId: Long, index: Int, width: Int, height: Int): ByteArray?

    @Keep
    external fun getItemImageAspectRatio(viewId: Long, index: Int): Float

    @Keep
    external fun getItemDescription(viewId: Long, index: Int): String

    @Keep
    external fun didMoveItem(viewId: Long, source: Int, destination: Int)

    @Keep
    external fun getSelectedWaypointIndex(viewId: Long): Int

    @Keep
    external fun didTapTransportMode(viewId: Long, index: Int)

    @Keep
    external fun getTransportModeName(viewId: Long, index: Int): String

    @Keep
    external fun getSelectedTransportModeIndex(viewId: Long): Int

    @Keep
    external fun getTransportModeImage(viewId: Long, index: Int, imageSize: Int): ByteArray?

    @Keep
    external fun getTransportModesCount(viewId: Long): Int

    @Keep
    external fun didMoveWaypoint(viewId: Long, fromIndex: Int, toIndex: Int)

    @Keep
    external fun didEraseWaypoint(viewId: Long, index: Int)

    @Keep
    external fun didTapSettingsButton(viewId: Long)

    @Keep
    external fun isPublicTransportSettingsBarVisible(viewId: Long): Boolean

    @Keep
    external fun didTapPublicTransportSettingsBarButton(viewId: Long)

    @Keep
    external fun getPublicTransportSettingsBarText(viewId: Long): String
}
