package com.lorvonex.sdk.d3scene

import android.util.Log
import com.lorvonex.sdk.content.ContentStoreItem
import com.lorvonex.sdk.core.DataBuffer
import com.lorvonex.sdk.core.MapViewPathCollection
import com.lorvonex.sdk.core.Rect
import com.lorvonex.sdk.core.Xy
import com.lorvonex.sdk.places.LandmarkStoresCollection
import com.lorvonex.sdk.routesandnavigation.MapViewRoutesCollection
import com.lorvonex.sdk.util.GemNativeObj

/**
 * A configuration class for the MapView which defines various settings related to the camera perspective, overlays,
 * traffic visibility, etc.
 */
class MapViewPreferences private constructor(address: Long, isRef: Boolean) : GemNativeObj(address, isRef) {
    /**
     * Native release hook for GemNativeObj; it receives the address of the object being released.
     */
    external override fun releaseNative(address: Long)
    /**
     * Takes the same Long id that mapStyleId reports.
     */
    external fun setMapStyleById(value: Long)
    external fun getDrawFPS(): Boolean
    external fun setDrawFPS(enable: Boolean, pos: Xy)
    /** Sets the map style using a specific style from the content store. */
    external fun setMapStyleByContentStoreItem(style: ContentStoreItem, smoothTransition: Boolean = false)
    /**
     * mapStylePath reports this path when the style was set this way.
     */
    external fun setMapStyleByPath(path: String)
    /** Sets the map style data from a DataBuffer. */
    external fun setMapStyleByDataBuffer(content: DataBuffer, smoothTransition: Boolean = false)
    external fun isMapSceneObjectVisible(obj: MapSceneObject): Boolean
    external fun setMapSceneObjectVisibility(obj: MapSceneObject, visible: Boolean)
    /** Updates the currently loaded map style with attributes found in the provided JSON data buffer. */
    external fun updateCurrentStyleFromJson(data: DataBuffer)
    /** Enables or disables multiple touch gestures for the map view. */
    external fun enableTouchGestures(gestures: Int, enable: Boolean)
    /** Sets the camera perspective and can be used to update the MapView perspective. */
    fun setMapViewPerspective(perspective: EMapViewPerspective, animation: Animation? = null) {
        // Only the enum's numeric value crosses to native; a null animation is passed through
        // unchanged.
        nSetMapViewPerspective(perspective.value, animation)
    }
    /** Current camera perspective of the MapView. */
    val mapViewPerspective: EMapViewPerspective
        get() {
            val value = mapViewPerspective()
            // The enum entry whose string form equals the native value.
            val perspective = try {
                // first throws when no entry matches, and toInt throws if an entry's string form
                // is not a number; both cases land in the catch below.
                EMapViewPerspective.values().first { it.toString().toInt() == value }
            } catch (e: Exception) {
                Log.e("GEMSDK", "EnumHelp.fromInt ERROR. Type: ${EMapViewPerspective::class}, value: $value  !!")
                null
            }
            // A failed lookup is logged under the GEMSDK tag and then throws a
            // NullPointerException here, so this getter never returns null for an unknown native
            // value.
            return perspective!!
        }
    external fun setViewAngle(value: Double, animated: Boolean = false)

    /** Checks if a specific touch gesture is enabled. */
    fun isTouchGestureEnabled(gesture: ETouchGestures): Boolean {
        // The gesture enum is reduced to its Int value before the native query.
        return isTouchGestureEnabled(gesture.value)
    }
    /** States of the touch gestures as a bit mask. */
    var touchGesturesStates: Int
        get() = gTouchGesturesStates()
        set(value) { sTouchGesturesStates(value) }
    /** Traffic visibility in the MapView. */
    var trafficVisibility: Boolean
        get() = trafficVisibility()
        set(value) { nSetTrafficVisibility(value) }
    /** Shows or hides the cursor in the MapView. */
    var enableCursor: Boolean
        get() = isCursorEnabled()
        set(value) { enableCursor(value) }
    /** Enables or disables the rendering of the cursor in the MapView. */
    var enableCursorRender: Boolean
        get() = isCursorRenderEnabled()
        set(value) { enableCursorRender(value) }
    /** Returns the path of the currently set map style if it was set by path. */
    val mapStylePath: String
        get() = mapStylePath()
    /** Returns the id of the currently set map style. */
    val mapStyleId: Long
        get() = mapStyleId()
    /** Set the buildings visibility in the MapView. */
    var buildingsVisibility: EBuildingsVisibility
        get() {
            val value = nBuildingsVisibility()
            val visibility = try {
                // Same lookup as mapViewPerspective: an unmatched native value is logged and then
                // fails at the null assertion below.
                EBuildingsVisibility.values().first { it.toString().toInt() == value }
            } catch (e: Exception) {
                Log.e("GEMSDK", "EnumHelp.fromInt ERROR. Type: ${EBuildingsVisibility::class}, value: $value  !!")
                null
            }
            return visibility!!
        }
        set(value) { nSetBuildingsVisibility(value.value) }
    /** Map details quality level. */
    var mapDetailsQualityLevel: EMapDetailsQualityLevel
        get() {
            val rawValue = mapDetailsQualityLevel()
            val level = try {
                // Same string-to-Int match; an unmatched level is logged and then throws at the
                // null assertion below.
                EMapDetailsQualityLevel.values().first { it.toString().toInt() == rawValue }
            } catch (e: Exception) {
                Log.e("GEMSDK", "EnumHelp.fromInt ERROR. Type: ${EMapDetailsQualityLevel::class}, value: $rawValue  !!")
                null
            }
            return level!!
        }
        set(value) { nSetMapDetailsQualityLevel(value.value) }
    /** Whether the fading of the map's labels is enabled. */
    var mapLabelsFading: Boolean
        get() = mapLabelsFading()
        set(value) { nSetMapLabelsFading(value) }
    /** Focus viewport of the map. */
    var focusViewport: Rect?
        get() = focusViewport()
        set(value) { nSetFocusViewport(value) }

    // region Getters
    val viewAngle: Double
        get() = viewAngle()

    /**
     * These bounds are only reported; setViewAngle takes a plain Double and this class does not
     * clamp it to them.
     */
    val minViewAngle: Double
        get() = minViewAngle()

    val maxViewAngle: Double
        get() = maxViewAngle()

    /**
     * Getter and setter go straight to native with no range check on this side.
     */
    var tiltAngle: Double
        get() = tiltAngle()
        set(value) = nSetTiltAngle(value)

    var rotationAngle: Double
        get() = rotationAngle()
        set(value) { nSetRotationAngle(value) }
    // endregion

    // region Collections
    /** Gives access to the collection of landmark stores of the MapView. */
    val landmarkStores: LandmarkStoresCollection
        get() = landmarkStores()

    /** Gives access to the collection of routes of the MapView. */
    val routes: MapViewRoutesCollection
        get() = routes()

    /** Gives access to the collection of paths of the MapView. */
    val paths: MapViewPathCollection
        get() = paths()

    /** Gives access to the MapView overlays through which the user can access or create his own overlays. */
    val overlays: MapViewOverlayCollection
        get() = overlays()

    /** Gives access to the MapView markers through which the user can access or create his own markers. */
    val markers: MapViewMarkerCollections
        get() = markers()

    /** Gives access to the follow position preferences of the MapView. */
    val followPositionPreferences: FollowPositionPreferences
        get() = followPositionPreferences()
    // endregion

    private external fun nSetMapViewPerspective(perspective: Int, animation: Animation?)
    /**
     * Private native bridges behind the public properties. Each property access calls native
     * again; nothing is cached in Kotlin.
     */
    private external fun mapViewPerspective(): Int
    private external fun viewAngle(): Double
    private external fun minViewAngle(): Double
    private external fun maxViewAngle(): Double
    private external fun tiltAngle(): Double
    private external fun nSetTiltAngle(angle: Double)
    private external fun rotationAngle(): Double
    private external fun nSetRotationAngle(value: Double)

    // region Collections
    private external fun landmarkStores(): LandmarkStoresCollection
    /**
     * The collection properties call these on every access; no reference is kept on the Kotlin
     * side.
     */
    private external fun routes(): MapViewRoutesCollection
    private external fun paths(): MapViewPathCollection
    private external fun overlays(): MapViewOverlayCollection
    private external fun markers(): MapViewMarkerCollections
    private external fun followPositionPreferences(): FollowPositionPreferences
    // endregion

    private external fun trafficVisibility(): Boolean
    private external fun nSetTrafficVisibility(value: Boolean)
    private external fun isCursorEnabled(): Boolean
    private external fun enableCursor(value: Boolean)
    private external fun isCursorRenderEnabled(): Boolean
    private external fun enableCursorRender(value: Boolean)
    private external fun mapStylePath(): String
    private external fun mapStyleId(): Long
    private external fun nBuildingsVisibility(): Int
    private external fun nSetBuildingsVisibility(option: Int)
    private external fun mapDetailsQualityLevel(): Int
    private external fun nSetMapDetailsQualityLevel(value: Int)
    private external fun isTouchGestureEnabled(gesture: Int): Boolean
    private external fun gTouchGesturesStates(): Int
    private external fun sTouchGesturesStates(value: Int)
    private external fun mapLabelsFading(): Boolean
    private external fun nSetMapLabelsFading(value: Boolean)
    /**
     * Null is allowed in both directions for the focus viewport.
     */
    private external fun focusViewport(): Rect?
    private external fun nSetFocusViewport(value: Rect?)

}
