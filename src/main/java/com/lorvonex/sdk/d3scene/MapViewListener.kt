/*
 * Base listener for map view events: each overridable hook is an empty open method, so a subclass
 * overrides only the events it handles. nativeAlloc and releaseNative are implemented natively.
 * onViewRendered(Int, Int) is the one non-open entry point: it turns two raw status codes into
 * enums and then calls the open enum overload.
 */
package com.lorvonex.sdk.d3scene

import android.util.Log

import com.lorvonex.sdk.core.Path
import com.lorvonex.sdk.places.Landmark
import com.lorvonex.sdk.routesandnavigation.Route
import com.lorvonex.sdk.routesandnavigation.TrafficEvent

import java.util.ArrayList

open class MapViewListener: CanvasListener() {
    protected external override fun nativeAlloc(): Long
    external override fun releaseNative(address: Long)

    open fun onCursorSelectionUpdatedLandmarks(list: ArrayList<Landmark>) {}
    open fun onCursorSelectionUpdatedMarkerMatch(list: ArrayList<MarkerMatch>) {}
    open fun onCursorSelectionUpdatedTrafficEvents(list: ArrayList<TrafficEvent>) {}
    open fun onCursorSelectionUpdatedOverlayItems(list: ArrayList<OverlayItem>) {}
    open fun onCursorSelectionUpdatedPath(path: Path?) {}
    open fun onCursorSelectionUpdatedMapSceneObject(obj: MapSceneObject?) {}
    open fun onCursorSelectionUpdatedRoutes(list: ArrayList<Route>) {}
    open fun onCursorSelectionUpdated() {}

    open fun onHoveredMapLabelHighlightedLandmark(value: Landmark) {}
    open fun onHoveredMapLabelHighlightedTrafficEvent(value: TrafficEvent) {}
    open fun onHoveredMapLabelHighlightedOverlayItem(value: OverlayItem) {}
    open fun onMapAngleUpdated(angle: Double) {}
    open fun onEnterTouchHandlerModifyFollowingPosition() {}
    open fun onExitTouchHandlerModifyFollowingPosition() {}
    open fun onEnterFollowingPosition() {}
    open fun onExitFollowingPosition() {}
    open fun onViewPrepareRender() {}

    /**
     * tivStatus is converted first. If either code has no matching entry, the !! throws, and the
     * enum overload is not called.
     */
    fun onViewRendered(tivStatus: Int, camStatus: Int){
        // Finds the entries whose string forms equal the native status codes
        val dataStatus = (try {
            // For example, tivStatus 1 selects the entry whose toString() is "1". A non-numeric
            // string form makes toInt throw into the catch.
            EViewDataTransitionStatus.values().first { it.toString().toInt() == tivStatus }
        } catch (e: Exception) {
            Log.e("GEMSDK", "EnumHelp.fromInt ERROR. Type: ${EViewDataTransitionStatus::class}, value: $tivStatus  !!")
            null
        })!!
        // Reached only if the data status converted successfully; the same matching rule applies
        // to camStatus.
        val cameraStatus = (try {
            EViewCameraTransitionStatus.values().first { it.toString().toInt() == camStatus }
        } catch (e: Exception) {
            Log.e("GEMSDK", "EnumHelp.fromInt ERROR. Type: ${EViewCameraTransitionStatus::class}, value: $camStatus  !!")
            null
        })!!
        onViewRendered(dataStatus, cameraStatus)
    }
    open fun onViewRendered(tivStatus: EViewDataTransitionStatus, camStatus: EViewCameraTransitionStatus) {}
    open fun onMapStyleChanged(id: Long, stylePath: String) {}
}
